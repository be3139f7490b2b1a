/*
 * Holds a connector's settings read from an attribute map. load overwrites each field whose key is
 * present and leaves its default otherwise, while parsePoints fills the two point lists. The
 * getters and the isBegNone, isEndNone and isZeroDim tests then read these fields.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

/** 连接器属性。
*/
final class ConnectorProps
{
	//#region 方法\函数
	
	public final void load(AttrMap<String> attrs)
	{
		// Every key is optional, and an absent key keeps the field's initial value, so srcNode and
		// dstNode stay empty strings.
		if (attrs.containsKey("srcNode"))
		{
			srcNode = attrs.get("srcNode");
		}
		if (attrs.containsKey("dstNode"))
		{
			dstNode = attrs.get("dstNode");
		}
		if (attrs.containsKey("begSty"))
		{
			begStyle = EnumParser.parseEndStyle(attrs.get("begSty"));
		}
		if (attrs.containsKey("endSty"))
		{
			endStyle = EnumParser.parseEndStyle(attrs.get("endSty"));
		}
		if (attrs.containsKey("dim"))
		{
			dim = EnumParser.parseDimension(attrs.get("dim"));
		}
		if (attrs.containsKey("connRout"))
		{
			connRout = EnumParser.parseConnectorRouting(attrs.get("connRout"));
		}
		// parsePoints appends without clearing, so a second load on the same instance adds to the
		// points already held.
		parsePoints(attrs, "begPts", begPts);
		parsePoints(attrs, "endPts", endPts);
		Alignment.parse(attrs);
	}
	
	/** 把指定键的点列表解析到list中，没有值时加入默认点
	*/
	private static void parsePoints(AttrMap<String> attrs, String key, ArrayList<Integer> list)
	{

		// No value: use defaults
		if (!attrs.containsKey(key) || !StringUtil.hasText(attrs.get(key)))
		{
			// These four fixed entries are appended in this order when the key is missing or its
			// value has no text.
			CollectionUtil.add(list, 5);
			CollectionUtil.add(list, 8);
			CollectionUtil.add(list, 6);
			CollectionUtil.add(list, 1);
			return;
		}

		// Parse the listed points
		for (String pt : MessageFormatter.split(attrs.get(key), ' '))
		{
			// Each space-separated token is parsed on its own, so the list order follows the text
			// order.
			CollectionUtil.add(list, EnumParser.parseConnectionPoint(pt));
		}
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 源节点ID
	*/
	public final String getSrcNode()
	{
		return srcNode;
	}
	private String srcNode = "";
	
	/** 目标节点ID
	*/
	public final String getDstNode()
	{
		return dstNode;
	}
	private String dstNode = "";
	
	/** 起点位置集合
	*/
	public final ArrayList<Integer> getBegPts()
	{
		// Returns the live list, so changes a caller makes are seen by this object.
		return begPts;
	}
	private ArrayList<Integer> begPts = new ArrayList<Integer>();
	
	/** 终点位置集合
	*/
	public final ArrayList<Integer> getEndPts()
	{
		return endPts;
	}
	private ArrayList<Integer> endPts = new ArrayList<Integer>();
	
	/** 起点样式
	*/
	private int begStyle = 2;
	
	/** 终点样式
	*/
	private int endStyle = 0;

	/** 为零维
	*/
	public final boolean isZeroDim()
	{
		// dim starts at 1, so this stays false unless a parsed dim value is 0.
		return dim == 0;
	}
	private int dim = 1;
	
	/** 连接器路由方式
	*/
	public final int getConnRout()
	{
		return connRout;
	}
	private int connRout = 3;
	
	private static boolean isNone(int style)
	{
		// Style 0 means none. With the defaults begStyle 2 and endStyle 0, isBegNone is false and
		// isEndNone is true until load sets the styles.
		return style == 0 ? true : false;
	}
	
	//#endregion
	
	
	//#region 属性 - 自定义 - 节点Ui
	
	public final boolean isBegNone()
	{
		return isNone(begStyle);
	}
	
	public final boolean isEndNone()
	{
		return isNone(endStyle);
	}
	//#endregion
}
