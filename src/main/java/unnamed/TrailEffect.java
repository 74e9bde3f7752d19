/*
 * Builds and draws a brief jagged line to a target entity's position, with short random side
 * branches, and marks itself finished after five ticks. Each constructor records the end point,
 * then buildPath fills trail with zigzag nodes and branches with side spurs. Both lists hold
 * FloatingText nodes whose coordinates are multiplied by 1000. draw divides those back and renders
 * a flickering outlined line whose core colour depends on variant.
 */
package unnamed;

public final class TrailEffect extends Actor2 {
    private int startX;
    private int startY;
    /**
     * Number of tick calls after which finished is set.
     */
    private int lifetime;
    private byte variant;
    private ItemList trail = new ItemList();
    private ItemList branches = new ItemList();
    private int elapsed;

    /**
     * With a null target the end point stays at 0,0. The start sits at BaseScreen.screenBottom -
     * 5, offset sideways from startX by Constants.randomBelow(20).
     */
    public TrailEffect(Entity target) {
        this.target = target;
        if (target != null) {
            startX = target.x;
            startY = target.y;
        }
        lifetime = 5;
        buildPath(startX + Constants.randomBelow(20), BaseScreen.screenBottom - 5, startX, startY);
        variant = 0;
    }

    /**
     * Builds the same kind of path as the one-argument form, but draws it with variant 1's core
     * colour.
     */
    public TrailEffect(Entity target, int mode) {
        this.target = target;
        if (target != null) {
            startX = target.x;
            startY = target.y;
        }
        lifetime = 5;
        buildPath(startX + Constants.randomBelow(20), BaseScreen.screenBottom - 5, startX, startY);
        variant = 1;
    }

    /**
     * Starts at from's position, so from must be non-null. to may be null, which leaves the end at
     * 0,0.
     */
    public TrailEffect(Entity from, Entity to, int mode) {
        this.target = to;
        if (to != null) {
            startX = to.x;
            startY = to.y;
        }
        lifetime = 5;
        buildPath(from.x, from.y, startX, startY);
        variant = 0;
    }

    /**
     * Node count is distance/15 plus Constants.randomRange(0, 3), so a 90-pixel run gets at least
     * 6. With fewer than two nodes, trail holds at most the start node and nothing is drawn. side
     * picks which node parity bends which way.
     */
    private void buildPath(int x1, int y1, int x2, int y2) {
        int totalAngle = 0;
        int segments = MathUtil.distance(x1, y1, x2, y2) / 15 + Constants.randomRange(0, 3);
        int side = Constants.randomRange(0, 2);

        int directAngle = MathUtil.angle(x2 - x1, y2 - y1);

        for (int seg = 0; seg < segments; ++seg) {
            FloatingText node = new FloatingText();

            if (seg == 0) {
                node.x = x1 * 1000;
                node.y = y1 * 1000;
            } else {
                FloatingText prev = (FloatingText) trail.get(seg - 1);
                int segLen = 20 + Constants.randomBelow(10);

                // From the second node on, the path ends exactly at x2,y2. The node goes there
                // once the previous node is within 25 pixels or this is the last slot, and
                // building stops.
                if (MathUtil.distance(prev.x / 1000, prev.y / 1000, x2, y2) < 25 || seg == segments - 1) {
                    node.x = x2 * 1000;
                    node.y = y2 * 1000;
                    trail.add(node);
                    return;
                }

                int newAngle;
                // Bends alternate sides by node parity, each Constants.randomRange(5, 50) off the
                // direct angle. Once the summed deviation passes 50 either way, the next bend is
                // forced back the other way, which keeps the zigzag near the straight line.
                if (MathUtil.abs(totalAngle) > 50) {
                    if (totalAngle > 0)
                        newAngle = directAngle - Constants.randomRange(5, 50);
                    else
                        newAngle = directAngle + Constants.randomRange(5, 50);
                } else if (seg % 2 == side) {
                    newAngle = directAngle - Constants.randomRange(5, 50);
                } else {
                    newAngle = directAngle + Constants.randomRange(5, 50);
                }

                totalAngle += newAngle - directAngle;
                int angIdx = MathUtil.quantize(newAngle);
                node.x = prev.x + MathUtil.dirX(angIdx) * segLen;
                node.y = prev.y + MathUtil.dirY(angIdx) * segLen;

                // When this test passes, the node also starts a side branch. The branch is the
                // node itself, then randomRange(3, 7) short sub-segments bending alternately about
                // angIdx, all appended to branches.
                if (Constants.randomRange(0, 6) < 5) {
                    branches.add(node);
                    new FloatingText();

                    FloatingText prev2 = node;
                    int subSegs = Constants.randomRange(3, 7);
                    for (int sub = 0; sub < subSegs; ++sub) {
                        int subLen = 5 + Constants.randomBelow(3);
                        int subAngle;
                        if (sub % 2 == side) {
                            subAngle = angIdx - Constants.randomRange(10, 40);
                        } else {
                            subAngle = angIdx + Constants.randomRange(10, 40);
                        }
                        int subIdx = MathUtil.quantize(subAngle);
                        FloatingText subNode = new FloatingText();
                        subNode.x = prev2.x + MathUtil.dirX(subIdx) * subLen;
                        subNode.y = prev2.y + MathUtil.dirY(subIdx) * subLen;
                        branches.add(subNode);
                        prev2 = subNode;
                    }
                    // x == -1 marks the end of a branch
                    prev2.x = -1;
                    // The marked final node is appended again. draw skips any pair touching it, so
                    // this branch is never joined to the next branch's first node.
                    branches.add(prev2);
                }
            }

            trail.add(node);
        }
    }

    public final void draw(ScaledGraphics graph) {
        switch (variant) {
            case 0:
                // Shown when elapsed % 5 is 0, 1 or 3 and hidden at 2 and 4, which gives a flicker
                // over the five-tick life.
                if (elapsed % 5 < 2 || elapsed % 5 == 3) {
                    for (int i = 1; i < trail.size(); ++i) {
                        FloatingText prev = (FloatingText) trail.get(i - 1);
                        FloatingText cur = (FloatingText) trail.get(i);
                        graph.setColor(-463122);
                        // Three offset passes (one above, two below) in the halo colour, then the
                        // core line at the node's own height on top.
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 - 1,
                                cur.x / 1000, cur.y / 1000 - 1);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 1,
                                cur.x / 1000, cur.y / 1000 + 1);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 2,
                                cur.x / 1000, cur.y / 1000 + 2);
                        graph.setColor(-460760);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000,
                                cur.x / 1000, cur.y / 1000);
                    }
                    for (int i = 1; i < branches.size(); ++i) {
                        FloatingText prev = (FloatingText) branches.get(i - 1);
                        FloatingText cur = (FloatingText) branches.get(i);
                        if (cur.x != -1 && prev.x != -1) {
                            graph.setColor(-460760);
                            graph.drawScaledLine(prev.x / 1000, prev.y / 1000,
                                    cur.x / 1000, cur.y / 1000);
                            graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 1,
                                    cur.x / 1000, cur.y / 1000 + 1);
                        }
                    }
                }
                break;
            // Identical to case 0 except for the core and branch colour.
            case 1:
                if (elapsed % 5 < 2 || elapsed % 5 == 3) {
                    for (int i = 1; i < trail.size(); ++i) {
                        FloatingText prev = (FloatingText) trail.get(i - 1);
                        FloatingText cur = (FloatingText) trail.get(i);
                        graph.setColor(-463122);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 - 1,
                                cur.x / 1000, cur.y / 1000 - 1);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 1,
                                cur.x / 1000, cur.y / 1000 + 1);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 2,
                                cur.x / 1000, cur.y / 1000 + 2);
                        graph.setColor(-513832);
                        graph.drawScaledLine(prev.x / 1000, prev.y / 1000,
                                cur.x / 1000, cur.y / 1000);
                    }
                    for (int i = 1; i < branches.size(); ++i) {
                        FloatingText prev = (FloatingText) branches.get(i - 1);
                        FloatingText cur = (FloatingText) branches.get(i);
                        if (cur.x != -1 && prev.x != -1) {
                            graph.setColor(-513832);
                            graph.drawScaledLine(prev.x / 1000, prev.y / 1000,
                                    cur.x / 1000, cur.y / 1000);
                            graph.drawScaledLine(prev.x / 1000, prev.y / 1000 + 1,
                                    cur.x / 1000, cur.y / 1000 + 1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sets finished on the fifth call, since lifetime is 5 and elapsed starts at 0.
     */
    public final void tick() {
        ++elapsed;
        if (elapsed >= lifetime)
            finished = true;
    }
}
