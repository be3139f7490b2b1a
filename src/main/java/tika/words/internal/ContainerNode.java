package tika.words.internal;

import java.util.ArrayList;

/**
 * Base for nodes that own an ordered child list; each node added through this class gets this
 * container as its parent.
 */
public abstract class ContainerNode extends Glyph2 implements Cloneable
{

	/** 
	 接受指定的访问者
	 
	 @param visitor 要访问的访问者。
	*/
	@Override
	public void accept(ImageField visitor) throws Exception
	{
		// Children are visited in list order; the container itself is not handed to the visitor
		// here.
		for (Glyph2 item : children)
		{
			item.accept(visitor);
		}
	}

	/** 
	 在指定索引处插入指定的子节点。
	 
	 @param index 要插入的索引。
	 @param node 要插入的节点。
	*/
	public final void insertChild(int index, Glyph2 node)
	{
		// The parent is assigned before insertion; index must lie in 0..size, or add throws.
		node.setParent(this);
		children.add(index, node);
	}

	/** 
	 在指定索引处插入指定的子节点。
	 
	 @param index 要插入的索引。
	 @param nodes 要插入的节点。
	*/
	public final <T extends Glyph2> void insertChildren(int index, Iterable<T> nodes)
	{
		for (Glyph2 node : nodes)
		{
			// Incrementing index keeps the source order: inserting a, b at 2 puts a at 2 and b at
			// 3.
			insertChild(index++, node);
		}
	}

	/** 
	 将指定的子节点追加到集合的末尾。
	 
	 @param child 要追加的子节点。
	*/
	public final void addChild(Glyph2 child)
	{
		child.setParent(this);
		CollectionUtil.add(children, child);
	}

	/** 
	 将指定的节点追加到集合的末尾
	 
	 @param nodes 要添加的节点。
	*/
	public final <T extends Glyph2> void addChildren(Iterable <T> nodes)
	{
		for (Glyph2 node: nodes)
		{
			addChild(node);
		}
	}

	/** 
	 将指定的节点追加到集合的末尾
	 
	 @param nodes 要添加的节点。
	*/
	public final <T extends Glyph2> void addChildArray(T[] nodes)
	{
		for (Glyph2 node: nodes)
		{
			addChild(node);
		}
	}

	/** 
	 删除指定索引处的节点。
	 
	 @param index 要删除的元素的从零开始的索引。
	*/
	public final void removeAt(int index)
	{
		// An index outside 0..size-1 throws IllegalArgumentException. The removed node's parent is
		// left unchanged.
		if (index >= 0 && index < children.size())
			children.remove(index);
		else
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
	}

	/** 
	 删除所有子节点
	*/
	public final void clear()
	{
		// Removed children keep their parent reference.
		children.clear();
	}

	/** 
	 返回子节点的索引。
	 
	 @param child 要搜索的子节点。
	 @return 子节点的索引，如果未找到节点，则返回-1 。
	*/
	public final int indexOfChild(Glyph2 child)
	{
		return children.indexOf(child);
	}

	/** 
	 创建当前节点的深层副本
	 
	 @return 深复制节点
	*/
	@Override
	public Glyph2 copy()
	{
		return cloneNode(true);
	}

	/** 
	 创建当前节点的副本
	 
	 @param isDeep 为true时复制子节点，否则副本不含子节点
	 @return 节点的克隆
	*/
	public final ContainerNode cloneNode(boolean isDeep)
	{
		// clone() is shallow and would share the child list, so children must be replaced before
		// the copy is returned.
		ContainerNode newNode = (ContainerNode)memberwiseClone();

		//克隆子集
		newNode.children = isDeep ? cloneChildren(newNode) : new ArrayList<Glyph2>();
		return newNode;
	}

	/**
	 * Each child is copied with copy(), which is deep for containers, and reparented to the new
	 * node at the same index.
	 */
	private ArrayList<Glyph2> cloneChildren(ContainerNode newNode)
	{
		ArrayList<Glyph2> tmp = new ArrayList<>();
		Glyph2 child;
		Glyph2 item;
		for (int i = 0; i < children.size(); i++)
		{
			child = children.get(i);
			item = child.copy();
			item.setParent(newNode);
			tmp.add(i,item);
		}
		return tmp;
	}

	/**
	 * This class implements Cloneable, so the checked exception is only rethrown unchecked.
	 */
	@Override
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** 
	 返回指定索引处的子节点
	 
	 @param index 子节点的索引。
	 @return 指定索引处的子节点。
	*/
	public final Glyph2 childAt(int index)
	{
		return children.get(index);
	}

	/** 
	 返回子节点的数量
	*/
	public final int getCount()
	{
		return children.size();
	}

	/** 
	 存储子节点
	*/
	private ArrayList<Glyph2> children = new ArrayList<Glyph2>();
}
