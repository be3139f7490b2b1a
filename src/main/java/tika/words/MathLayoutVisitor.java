/*
 * Builds a layout tree for an OfficeMath equation by walking its nodes. layoutMath makes the root
 * node, sets the shared context and then visits the math. Each nested math start creates a child
 * of currentBlock and pushes it on scopeStack, and each math end pops back to the enclosing node.
 * Runs become text elements in the current node, while field code between a field start and its
 * separator is skipped through lock and unlock. After the walk the root is laid out, and its box
 * is patched when it is empty or shorter than the line spacing. layoutMath must run first, because
 * only it sets context and the root node.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.Rect;

/**
 * Layout math elements Visitor
 */
final class MathLayoutVisitor extends DocumentVisitor
{
    final MathLayoutNode layoutMath(OfficeMath math) throws Exception
    {
        // The dirty flag is read from the root math, so laying out a nested piece still uses the
        // flag of the whole equation.
        boolean isDirty = math.findRootMath().getMathDirty();
        context = new MathContext2(math.getDocument(), isDirty);

        // 如果不是根节点就包裹一层
        OfficeMath rootWrapper = math.isTopLevel() ? math : new OfficeMath(math.getDocument(), new MathPlainFilter());
        currentBlock = MathLayoutFactory.createNode(rootWrapper, null, context);
        // The root stays at the bottom of the stack, so after the last math end pops, peek still
        // returns a node and currentBlock never becomes null.
        scopeStack.push(currentBlock);
        // The override is the top margin of the enclosing section, or NaN when the math has no
        // Section ancestor.
        currentBlock.setSizeOverride(pageTopMargin(math));
        math.accept(this);
        currentBlock.layout();

        if (currentBlock.layoutBox.isEmpty())
        {
            int size = math.getRunPr().getSize(); // 字号
            // Division by 2.0 keeps the half: size 24 gives a 12 by 12 box at the origin, and size
            // 11 gives 5.5.
            float len = (float) (size / 2.0);
            currentBlock.layoutBox = new Rect(0.0F, 0.0F, len, len);
        }
        if (currentBlock.layoutBox.getHeight() < currentBlock.getLineSpacing())
        {
            // 高度不足行距时向上扩展并平移
            Rect oldBox = currentBlock.layoutBox;
            // Example: with a height of 10 and a line spacing of 14, dy is 4. The box top moves up
            // by 4, the height becomes 14, the center offset grows by 4, and the content is
            // translated down by 4.
            float dy = currentBlock.getLineSpacing() - oldBox.getHeight();
            currentBlock.setCenterOffset(currentBlock.getCenterOffset() + dy);
            currentBlock.layoutBox = new Rect(oldBox.getX(), oldBox.getY() - dy, oldBox.getWidth(), currentBlock.getLineSpacing());
            // A matrix is created first when none exists, so the translation has something to act
            // on.
            if (currentBlock.getTransform().getMatrix() == null)
                currentBlock.getTransform().setMatrix(new Matrix());
            currentBlock.getTransform().getMatrix().translate(0.0F, dy);
        }
        return (currentBlock);
    }

    private static float pageTopMargin(OfficeMath math)
    {
        Section section = (Section)math.getAncestor(NodeType.SECTION);
        return (section == null) ? Float.NaN : section.getPageSetup().getTopMarginFloat();
    }

    @Override
    public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception
    {
        currentBlock = MathLayoutFactory.createNode(officeMath, currentBlock, context);
        scopeStack.push(currentBlock);
        return (0);
    }

    @Override
    public final int visitOfficeMathEnd(OfficeMath officeMath)
    {
        scopeStack.pop();
        currentBlock = scopeStack.peek();
        return (0);
    }

    @Override
    public final int visitRun(Run run)
    {
        // Inside field code the visitor is locked, so the run's text adds nothing to the layout.
        if (!isLocked())
        {
            // A line break that is the last child of its run's parent goes to the parent of
            // currentBlock when there is one. Otherwise it stays in currentBlock.
            if (MessageFormatter.areEqual(run.getText(), ControlChar.LINE_BREAK))
            {
                // 换行符单独作为文本元素加入
                if (run.isLastChild() && currentBlock.getParent() != null)
                    currentBlock.getParent().addChild(new TextElement2(context));
                else
                    currentBlock.addChild(new TextElement2(context));
            }
            else
            {
                for (MathTextElement e : splitText(run.getText(), MathLayoutFactory.getRunProperties(run, 1)))
                    currentBlock.addChild(e);
            }
        }
        return (0);
    }

    /**
     *  按斜体/正体分组，将文本拆分为公式文本元素；'&' 单独成为一个元素
     */
    private ArrayList<MathTextElement> splitText(String text, PropertyCollection2 pm)
    {
        // Example, assuming isItalic is true for 'x' and false for '2': "x2&x" gives italic "x",
        // upright "2", then "&", then italic "x". Because each branch flushes the other buffer, at
        // most one buffer holds text at any time.
        ArrayList<MathTextElement> elements = new  ArrayList<MathTextElement>();

        // 分组缓冲区
        StringBuilder upright = new StringBuilder();
        StringBuilder italic = new StringBuilder();

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '&')
            {
                // 先刷空缓冲区
                upright = flushBuffer(pm, false, upright, elements);
                italic = flushBuffer(pm, true, italic, elements);
                // '&' 作为独立元素直接加入
                CollectionUtil.add(elements, new MathTextElement(context, "&", pm));
            }
            else if (MathCharMapper.isItalic(c))
            {
                upright = flushBuffer(pm, false, upright, elements);
                italic.append(c);
            }
            else
            {
                italic = flushBuffer(pm, true, italic, elements);
                upright.append(c);
            }
        }

        // 最终刷新缓冲区
        flushBuffer(pm, false, upright, elements);
        flushBuffer(pm, true, italic, elements);
        return elements;
    }


    /**
     * 刷新缓冲区生成元素，样式统一使用 pm
     */
    private StringBuilder flushBuffer(PropertyCollection2 pm, boolean italic, StringBuilder buffer, ArrayList<MathTextElement> elements)
    {
        // An empty buffer adds no element, but a fresh builder is still returned, so callers must
        // assign the result back.
        if (buffer.length() > 0)
        {
            MathTextElement element = new MathTextElement(this.context, buffer.toString(), pm);
            // 标斜体
            element.setItalic(italic);
            elements.add(element);
        }
        return new StringBuilder(); // 清空buffer
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception
    {
        Field field = fieldStart.getField();
        FieldRange range = field.zzZq8();
        if (!field.hasSeparator())
        {
            // Only for a field without a separator whose range exists, lacks content and is not
            // empty is the range visited with FieldAwareRunProcessor before the lock.
            if (range != null && !range.hasContent())
            {
                if (!range.isEmpty())
                    range.accept(this, new FieldAwareRunProcessor(range,false), 1);
            }
        }
        // The lock is always set. It stays on until the separator, or until the field end when the
        // field has no separator.
        lock();
        return (0);
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator)
    {
        unlock();
        return (0);
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd)
    {
        // Fields with a separator were already unlocked in visitFieldSeparator, so only fields
        // without one are unlocked here.
        if (!fieldEnd.hasSeparator())
            unlock();
        return (0);
    }

    private ObjectStack<MathLayoutNode> scopeStack = new ObjectStack<MathLayoutNode>();
    private MathLayoutNode currentBlock;
    private MathContext2 context;
}
