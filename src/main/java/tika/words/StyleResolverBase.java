package tika.words;

import tika.words.internal.ObjectStack;

/**
 * {@link tika.words.RuleStyleResolver}与{@link tika.words.ElementStyleResolver}基类
 */
abstract class StyleResolverBase {
    protected Document document;
    protected LayoutContext node;
    protected ParagraphStyler paragraphFormatBuilder;
    protected FontStyler fontBuilder;

    protected StyleResolverBase(Document document, LayoutContext node, ParagraphStyler paragraphFormatBuilder, FontStyler fontBuilder) {
        this.document = document;
        this.node = node;
        this.paragraphFormatBuilder = paragraphFormatBuilder;
        this.fontBuilder = fontBuilder;
    }

    /**
     * 核心方法
     * 根据输入的HTML元素选择一个段落或文本样式。
     */
    abstract Style resolveStyle(int nodeType) throws Exception;

    /**
     * 创建并应用在CSS样式表中指定的默认样式。
     */
    abstract void applyDefaults() throws Exception;

    /**
     * 将样式推入样式堆栈。
     */
    final void pushStyle() throws Exception {
        Style style;
        // The element is always resolved as a character style. When nothing resolves, the current
        // top is pushed again, so every push has an entry for popStyle to remove, and that entry
        // may be null on an empty stack.
        if ((style = resolveStyle(2)) == null)
            style = peekStyle();
        this.styleStack.push(style);
    }

    /**
     * 从堆栈中删除最新样式。
     */
    final void popStyle() {
        this.styleStack.size();
        this.styleStack.pop();
    }

    /**
     * 返回最近一次根据class属性解析出的样式
     */
    abstract Style currentStyle();

    /**
     * 获取最后一个推入的样式
     */
    protected final Style peekStyle() {
        // Returns null when nothing has been pushed.
        if (this.styleStack.size() > 0)
            return this.styleStack.peek();
        return null;
    }

    private ObjectStack<Style> styleStack = new ObjectStack<>();
}
