/*
 * An Effect that adds one HitEffect to the UI layer when event 11 reaches phase 8 or event 13
 * reaches phase 10; triggered makes sure it happens only once.
 */
package unnamed;

public final class EventScreen extends Effect {
    public EventScreen() {
        super();
    }

    public EventScreen(int id) {
        super(id);
    }

    public final void update() {
        super.update();
    }

    public final void checkEvent() {
        super.checkEvent();
        short s;
        if ((s = eventId) == 11) {
            if (!triggered && phase == 8) {
                Effects.addToUi(new HitEffect(eventId, this, startX, startY));
                triggered = true;
                return;
            }
        } else if (s != 12) {
            if (s == 13 && !triggered && phase == 10) {
                Effects.addToUi(new HitEffect(eventId, this, startX, startY));
                triggered = true;
            }
        }
    }
}
