/*
 * Keeps a growable list of ArrayRow references in l, with m counting the entries in use, and
 * provides the operations that change it: add without duplicates, remove while keeping order, and
 * reset. Two further methods pass this variable or a row to every listed row and then empty the
 * list. Variables are ordered by e in compareTo and print as e.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable
{
    public boolean d;
    public float h;
    public int e = -1;
    int f = -1;
    public int g = 0;
    public boolean i = false;
    float[] j = new float[9];
    float[] k = new float[9];
    ArrayRow[] l = new ArrayRow[16];
    int m = 0;
    public int n = 0;
    int o;

    public SolverVariable(final int kind) {
        this.o = kind;
    }

    public final void a(final ArrayRow arrayRow) {
        for (int i = 0; i < this.m; ++i) {
            if (this.l[i] == arrayRow) {
                return;
            }
        }
        // Grows by doubling from 16 slots; the seventeenth distinct row copies l into 32 slots.
        if (this.m >= this.l.length) {
            this.l = Arrays.copyOf(this.l, this.l.length * 2);
        }
        this.l[this.m] = arrayRow;
        ++this.m;
    }

    public final void b(final ArrayRow arrayRow) {
        final int rowCount = this.m;
        for (int i = 0; i < rowCount; ++i) {
            if (this.l[i] == arrayRow) {
                // Shifts later entries left by one to keep their order; a row not in the list
                // leaves everything unchanged.
                while (i < rowCount - 1) {
                    this.l[i] = this.l[i + 1];
                    ++i;
                }
                --this.m;
                return;
            }
        }
    }

    public final void c() {
        this.o = 5;
        this.g = 0;
        this.e = -1;
        this.f = -1;
        this.h = 0.0f;
        this.i = false;
        for (int rowCount = this.m, i = 0; i < rowCount; ++i) {
            // Clears the used slots so the list holds no old rows.
            this.l[i] = null;
        }
        this.m = 0;
        this.n = 0;
        this.d = false;
        Arrays.fill(this.k, 0.0f);
    }

    @Override
    final public int compareTo(final Object o) {
        return this.e - ((SolverVariable)o).e;
    }

    public final void d(final LinearSystem linearSystem, final float value) {
        this.h = value;
        this.i = true;
        final int rowCount = this.m;
        this.f = -1;
        for (int i = 0; i < rowCount; ++i) {
            this.l[i].k(linearSystem, this, false);
        }
        this.m = 0;
    }

    public final void e(final LinearSystem linearSystem, final ArrayRow arrayRow) {
        for (int rowCount = this.m, i = 0; i < rowCount; ++i) {
            this.l[i].l(linearSystem, arrayRow, false);
        }
        this.m = 0;
    }

    public final String toString() {
        return this.e + "";
    }
}
