/*
 * Pairs a label with a kind code and offers one boolean test each for kinds 0, 1, 2, 3, 5 and 7;
 * state starts at 0 and nothing here changes it.
 */
package unnamed;

public final class StatusEffect {
	public short kind = 0;

	public short state = 0;

	public String label = "";

	public StatusEffect(String l, byte k) {
		label = l;
		// The byte is widened to short, so negative kinds stay negative and match no test.
		kind = (short) k;
	}

	public final boolean isKind0() {
		if (kind == 0) return true;
		return false;
	}

	public final boolean isKind1() {
		if (kind == 1) return true;
		return false;
	}

	public final boolean isKind2() {
		if (kind == 2) return true;
		return false;
	}

	public final boolean isKind3() {
		if (kind == 3) return true;
		return false;
	}

	public final boolean isKind5() {
		if (kind == 5) return true;
		return false;
	}

	public final boolean isKind7() {
		if (kind == 7) return true;
		return false;
	}
}
