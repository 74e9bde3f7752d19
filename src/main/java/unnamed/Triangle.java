/*
 * Holds three short vertex indices plus flag and mark bytes; the constructor takes the vertices in
 * the order B, C, A.
 */
package unnamed;

public final class Triangle {

    public short vertexA;
    public short vertexB;
    public short vertexC;
    public byte flags;
    public byte mark = 0;

    public Triangle(int vertexB, int vertexC, int vertexA) {
        this.vertexA = (short) vertexA;
        this.vertexB = (short) vertexB;
        this.vertexC = (short) vertexC;
    }
}
