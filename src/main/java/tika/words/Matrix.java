/*
 * Stores four fractional insets and applies them to a rectangle, moving each edge inward by a
 * share of its width or height. Equality and hashing compare all four components. The no-argument
 * constructor leaves every inset at zero, which isEmpty reports as true.
 */
package tika.words;

class Matrix {

    private double m11;
    private double m00;
    private double m01;
    private double m10;

    Matrix() {

    }

    /**
     * Arguments come in the order m00, m10, m01, m11, which differs from the field order. m00 and
     * m01 apply to left and right, and m10 and m11 apply to top and bottom.
     */
    Matrix(double m00, double m10, double m01, double m11) {

        this.m11 = m11;
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;

    }

    private boolean matches(Matrix obj) {
if(tika.words.internal.CollectionUtil.referenceEquals(this, obj))
			return true;			
		else if (tika.words.internal.CollectionUtil.areEqual((Object)obj.m11, (Object)m11) &&tika.words.internal.CollectionUtil.areEqual((Object)obj.m00, (Object)m00) 
				&& tika.words.internal.CollectionUtil.areEqual((Object)obj.m01, (Object)m01) 
				&& tika.words.internal.CollectionUtil.areEqual((Object)obj.m10, (Object)m10))
			return true;
		else
			return false;
    }

    @Override
    public boolean equals(Object obj) {
		// Only an object whose class is exactly Matrix reaches the component comparison, so
		// subclass instances never compare equal.
		if (tika.words.internal.CollectionUtil.referenceEquals(null, obj))
			return false;
		else if (tika.words.internal.CollectionUtil.referenceEquals(this, obj))
			return true;
		else if (obj.getClass() != Matrix.class)
			return false;
		else
			return matches((Matrix)obj);
	}

@Override
public int hashCode() {
		// Combines the four component hashes in field order with a multiply-by-397 then XOR chain.
		return (((((tika.words.internal.BoolHash.getHashCode(m11) * 397) ^ tika.words.internal.BoolHash.getHashCode(m00)) 
				* 397) ^ tika.words.internal.BoolHash.getHashCode(m01))* 397) 
				^ tika.words.internal.BoolHash.getHashCode(m10);
	}

    public final Matrix copy() {
        Matrix mat = new Matrix();
        mat.m10 = m10;
        mat.m11 = m11;
        mat.m00 = m00;
        mat.m01 = m01;
        return mat;
    }

    // Shrinks the rectangle inward by the stored fractions of its width and height.
    final tika.words.internal.Rect transform(tika.words.internal.Rect
			r) {
		float dx = r.getWidth();
		float dy = r.getHeight();
		// Example: a rect from left 0 to right 100 has width 100; with m00 0.1 and m01 0.2, left
		// becomes 10 and right becomes 100 - 20 = 80.
		float left = (float)(r.getLeft() + dx * m00);
		float right = (float)(r.getRight() - dx * m01);
		float top = (float)(r.getTop() + dy * m10);
		float bottom = (float)(r.getBottom() - dy * m11);
		return tika.words.internal.Rect.fromLTRB(left, top, right, bottom);
    }
	
	final void setM11(double value) {
		m11= value;
	}

	final double getM11() {
		return m11;
	}

	final double getM10() {
		return m10;
	}

	final double getM00() {
		return m00;
	}

	final double getM01() {
		return m01;
	}

	final void setM10(double value) {
		m10 = value;
	}

	final void setM00(double value) {
		m00 = value;
	}

	final void setM01(double value) {
		m01 = value;

	}

    final boolean isEmpty() {
        
        return tika.words.internal.MathUtil.isZero(m11)
                && tika.words.internal.MathUtil.isZero(m10)
                && tika.words.internal.MathUtil.isZero(m00)
                && tika.words.internal.MathUtil.isZero(m01);
    }

}
