package tika.words;

/** 2D数对值
*/
final class NumberPair implements Cloneable
{
	//#region 构造函数
	
	/** 构造函数
	 @param x x值
	 @param y y值
	*/
	NumberPair(String x, String y)
	{
		this.x = new NumericValue2(x);
		this.y = new NumericValue2(y);
	}
	
	/** 构造函数
	 @param x x值
	 @param y y值
	*/
	NumberPair(double x, double y)
	{
		this.x = new NumericValue2(x);
		this.y = new NumericValue2(y);
	}
	
	/** 构造函数
	*/
	NumberPair()
	{
		x = new NumericValue2(0.0);
		y = new NumericValue2(0.0);
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 创建当前对象的副本。
	 @return 此复制的实例
	*/
	final NumberPair copy()
	{
		// The shallow clone shares x and y, so both are copied again to keep the copy independent
		// of this pair.
		NumberPair d = (NumberPair)this.memberwiseClone();
		d.x = x.copy();
		d.y = y.copy();
		return d;
	}
	
	private Object memberwiseClone()
	{
		try
		{
			// The class implements Cloneable, so this exception does not arise here. It is wrapped
			// only to meet the checked signature.
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** x值
	*/
	final NumericValue2 getX()
	{
		return x;
	}
	private NumericValue2 x;
	
	/** y值
	*/
	final NumericValue2 getY()
	{
		return y;
	}
	private NumericValue2 y;
	
	//#endregion
}
