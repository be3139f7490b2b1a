/*
 * Turns the tokenizer's stream into an element tree: build creates a builder, and run pulls tokens
 * and dispatches them by type to the text, DOCTYPE, start-tag and end-tag handlers. All handlers
 * share the stack of open elements, whose last entry is the insertion point and whose first entry,
 * html, is never removed. Text is buffered in pendingText for pendingParent, and every insertion
 * or pop calls flushText first, so text nodes land before the elements that follow them. Some
 * start tags switch the tokenizer into a text-reading state, so tokens must be read only through
 * run, one at a time.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Builds the element tree of an HTML document from the tokens of HtmlTokenizer, following the
 * tree construction rules of HTML5 in a simplified form: the html, head and body elements are
 * implied when missing, elements of the head go to the head until body content starts, paragraphs,
 * list items, headings and table parts are closed where a following tag implies it, table rows and
 * sections are implied, void elements get no children, and SVG and MathML keep their own namespace.
 * The formatting-element reconstruction ("adoption agency") of the standard is not done: an end tag
 * simply closes the nearest open element of that name. Comments are dropped.
 * <p>
 * The document mode (0 no quirks, 1 quirks, 2 limited quirks) follows the DOCTYPE; a document
 * without one is in quirks mode.
 */
final class HtmlTreeBuilder
{
    /**
     * Namespace stored on every element; anything other than HTML_NS on the current node puts the
     * builder in foreign content unless that node is an integration point.
     */
    private static final String HTML_NS = "http://www.w3.org/1999/xhtml";
    private static final String SVG_NS = "http://www.w3.org/2000/svg";
    private static final String MATHML_NS = "http://www.w3.org/1998/Math/MathML";

    /**
     * The tree starts as html with head already attached, and only html is on the stack; head is
     * pushed only for the moment an element is added to it.
     */
    private HtmlTreeBuilder(HtmlTokenizer tokenizer, boolean ignoreNoscript)
    {
        this.tokenizer = tokenizer;
        this.ignoreNoscript = ignoreNoscript;
        this.html = new HtmlDomElement("html");
        this.head = new HtmlDomElement("head");
        this.html.getChildList().appendChild(this.head);
        this.stack.add(this.html);
    }

    /**
     * Reads all tokens and returns the tree with the html element as its root.
     *
     * @param ignoreNoscript true when noscript elements are not rendered: their content is then
     *                       read as raw text, as a browser with scripting does
     */
    static LanguageDocument build(HtmlTokenizer tokenizer, boolean ignoreNoscript) throws Exception
    {
        HtmlTreeBuilder builder = new HtmlTreeBuilder(tokenizer, ignoreNoscript);
        builder.run();
        // quirksMode keeps its initial 1 unless processDoctype accepted a DOCTYPE.
        return new LanguageDocument(builder.html, builder.quirksMode);
    }

    /**
     * Stops at end of input (a null token) or at a token of type 4; both paths flush the buffered
     * text so the last run reaches the tree, and nothing after a type-4 token is read.
     */
    private void run() throws Exception
    {
        while (true)
        {
            // CDATA sections are only allowed in SVG and MathML.
            HtmlToken token = tokenizer.read(!isInForeignContent());
            if (token == null)
                break;
            switch (token.getType())
            {
                case 0:
                    processText(((HtmlTextToken) token).getText());
                    break;
                case 2:
                    processDoctype((DocTypeNode) token);
                    break;
                case 3:
                    TagNode tag = (TagNode) token;
                    // When isInline is true the tag goes to processStartTag with isBlockLevel as
                    // its selfClosing flag; otherwise it is handled as an end tag.
                    if (tag.isInline())
                        processStartTag(tag.getName(), tag.getStyleInfo(), tag.isBlockLevel());
                    else
                        processEndTag(tag.getName());
                    break;
                case 4:
                    flushText();
                    return;
                default:
                    // Comments and other tokens are not part of the tree.
                    break;
            }
            // White space and comments before the DOCTYPE do not end the place where it may appear.
            if (token.getType() == 2 || token.getType() == 3 || token.getType() == 0
                    && ((HtmlTextToken) token).getText() != null && !isAllSpace(((HtmlTextToken) token).getText()))
                anyToken = true;
        }
        flushText();
    }

    // ---------------------------------------------------------------------------------------
    // DOCTYPE

    private void processDoctype(DocTypeNode doctype)
    {
        // Only the first DOCTYPE counts, and only when no tag or non-space text came before it;
        // any later one is ignored and the mode stays as it was.
        if (anyToken || doctypeSeen)
            return;
        doctypeSeen = true;
        quirksMode = computeMode(doctype);
    }

    /**
     * Returns 1 for quirks, 2 for limited quirks, 0 otherwise, testing in order: force-quirks or
     * wrong name, exact public ids, quirks prefixes, then the HTML 4.01 and XHTML 1.0 loose ids,
     * then the system id.
     */
    private static int computeMode(DocTypeNode doctype)
    {
        // isInternalSubset carries the tokenizer's force-quirks flag.
        if (doctype.isInternalSubset() || !"html".equals(lower(doctype.getName())))
            return 1;
        // Both ids are lowered once so every comparison below is case-insensitive against the
        // lower-case constants.
        String publicId = doctype.getPublicId() != null ? lower(doctype.getPublicId()) : null;
        String systemId = doctype.getSystemId() != null ? lower(doctype.getSystemId()) : null;
        if (publicId != null)
        {
            if (publicId.equals("-//w3o//dtd w3 html strict 3.0//en//")
                    || publicId.equals("-/w3c/dtd html 4.0 transitional/en") || publicId.equals("html"))
                return 1;
            for (String prefix : QUIRKS_PUBLIC_PREFIXES)
            {
                if (publicId.startsWith(prefix))
                    return 1;
            }
            // Example: public id "-//W3C//DTD HTML 4.01 Transitional//EN" lowers to a match here;
            // with no system id it gives 1, with one it falls to the next test and gives 2.
            boolean html401Loose = publicId.startsWith("-//w3c//dtd html 4.01 frameset//")
                    || publicId.startsWith("-//w3c//dtd html 4.01 transitional//");
            if (html401Loose && systemId == null)
                return 1;
            if (html401Loose || publicId.startsWith("-//w3c//dtd xhtml 1.0 frameset//")
                    || publicId.startsWith("-//w3c//dtd xhtml 1.0 transitional//"))
                return 2;
        }
        // This system id gives quirks whether or not a public id was present.
        if ("http://www.ibm.com/data/dtd/v11/ibmxhtml1-transitional.dtd".equals(systemId))
            return 1;
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Text

    private void processText(String text)
    {
        // Null and empty text add nothing and leave the buffer untouched.
        if (text == null || text.length() == 0)
            return;
        HtmlDomElement current = currentNode();

        // Before the body exists, text inside title, style, script, noscript or noframes is kept
        // verbatim; any other text first loses its leading white space, e.g. "\n  Hi" becomes "Hi"
        // and opens the body, while pure white space is dropped.
        if (body == null && !isRawTextParent(current))
        {
            // White space before the body is dropped; other text starts the body.
            int i = 0;
            while (i < text.length() && isSpace(text.charAt(i)))
                i++;
            if (i == text.length())
                return;
            text = text.substring(i);
            ensureBody();
            // ensureBody pops the stack down to html and pushes body, so the insertion point must
            // be read again.
            current = currentNode();
        }

        // Only table, table sections and tr count; text in td, th or caption takes the normal
        // path.
        if (isTableStructure(current))
        {
            // Text directly in a table, section or row belongs before the table.
            if (isAllSpace(text))
                return;
            HtmlDomElement table = findInStack("table");
            // If no table is open (a tbody started outside any table) or the table has no parent,
            // the text stays in the current element below.
            if (table != null && table.parentNode() != null)
            {
                // Buffered text is flushed first so it keeps its place ahead of the moved text;
                // the moved text becomes its own node right before the table and is not merged
                // with neighbouring runs.
                flushText();
                HtmlDomElement parent = table.parentNode();
                parent.getChildList().insertChild(parent.getChildList().indexOfChild(table), new EscapedText(text));
                return;
            }
        }
        appendText(current, text);
    }

    /**
     * Consecutive runs for the same parent merge, e.g. "a" then "b" give one text node "ab"; a run
     * for another parent first flushes the old one.
     */
    private void appendText(HtmlDomElement parent, String text)
    {
        if (pendingParent != parent)
            flushText();
        pendingParent = parent;
        pendingText.append(text);
    }

    /**
     * Writes nothing when no parent is set or the buffer is empty, but always resets both, so each
     * flush starts a fresh run.
     */
    private void flushText()
    {
        if (pendingParent != null && pendingText.length() > 0)
            pendingParent.getChildList().appendChild(new EscapedText(pendingText.toString()));
        pendingText.setLength(0);
        pendingParent = null;
    }

    // ---------------------------------------------------------------------------------------
    // Start tags

    private void processStartTag(String name, AttributeMap attrs, boolean selfClosing) throws Exception
    {
        // An empty map replaces null so later steps can look up and rename attributes.
        if (attrs == null)
            attrs = new AttributeMap();

        // In foreign content a tag takes the current node's namespace, e.g. circle inside svg
        // becomes an SVG element; a breakout tag instead pops foreign elements until an HTML
        // element or an integration point is current, then is handled as HTML below.
        if (isInForeignContent())
        {
            if (!breaksOutOfForeignContent(name, attrs))
            {
                insertForeign(name, currentNode().getNamespace(), attrs, selfClosing);
                return;
            }
            flushText();
            while (stack.size() > 1 && !HTML_NS.equals(currentNode().getNamespace()) && !isIntegrationPoint(currentNode()))
                pop();
        }

        // Tags that may appear before the body are handled here without opening one; html and head
        // start tags are ignored with their attributes, and a body tag only matters while no body
        // exists.
        switch (name)
        {
            case "html":
                return;
            case "head":
                return;
            case "body":
                if (body == null)
                    ensureBody(attrs);
                return;
            case "base":
            case "basefont":
            case "bgsound":
            case "link":
            case "meta":
                insertInHeadOrBody(name, attrs, false);
                return;
            case "title":
                insertInHeadOrBody(name, attrs, true);
                // The tokenizer then reads everything up to the matching end tag as text, so tags
                // inside a title become part of its text.
                tokenizer.enterRcdataState();
                return;
            case "style":
            case "noframes":
                insertInHeadOrBody(name, attrs, true);
                tokenizer.enterRawtextState();
                return;
            case "script":
                insertInHeadOrBody(name, attrs, true);
                tokenizer.enterScriptDataState();
                return;
            case "noscript":
                if (ignoreNoscript)
                {
                    insertInHeadOrBody(name, attrs, true);
                    tokenizer.enterRawtextState();
                    return;
                }
                // When noscript is rendered it is treated like any other element in the body.
                break;
            default:
                break;
        }

        // Every other start tag needs a body; this does nothing once it exists.
        ensureBody();

        switch (name)
        {
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                closeParagraph();
                // Only a heading that is the current node is closed, so h1 followed by h2 gives
                // siblings, while a heading deeper in the stack stays open.
                if (HEADINGS.contains(currentNode().getName()))
                    pop();
                insertAndPush(name, attrs);
                return;
            case "li":
                // Example: ul, li, "a", li gives two sibling items; ul, li, ul, li nests, because
                // the inner ul is in SPECIAL and stops the search.
                closeListItem(LI_ONLY);
                closeParagraph();
                insertAndPush(name, attrs);
                return;
            case "dd":
            case "dt":
                closeListItem(DD_DT);
                closeParagraph();
                insertAndPush(name, attrs);
                return;
            case "table":
                // In quirks mode an open p stays open and the table is placed inside it.
                if (quirksMode != 1)
                    closeParagraph();
                insertAndPush(name, attrs);
                return;
            case "caption":
            case "colgroup":
            case "tbody":
            case "thead":
            case "tfoot":
                // With a table open in table scope, everything above it is popped so the part
                // becomes the table's child; without one it goes into the current node.
                if (findInTableScope("table") != null)
                    popUntilCurrentIs("table");
                insertAndPush(name, attrs);
                return;
            case "col":
                // A col directly in an open colgroup stays there; otherwise it becomes a child of
                // the table, and no colgroup is implied.
                if (findInTableScope("table") != null && !"colgroup".equals(currentNode().getName()))
                    popUntilCurrentIs("table");
                insertVoid(name, attrs);
                return;
            case "tr":
                startRow(attrs);
                return;
            case "td":
            case "th":
                startCell(name, attrs);
                return;
            case "a":
            case "nobr":
                // These do not nest: an open one is closed first.
                if (findInScope(name) != null)
                    popUntilPopped(name);
                insertAndPush(name, attrs);
                return;
            case "option":
                // Options do not nest: an open option is closed, and for optgroup an open optgroup
                // as well, so they become siblings.
                if ("option".equals(currentNode().getName()))
                    pop();
                insertAndPush(name, attrs);
                return;
            case "optgroup":
                if ("option".equals(currentNode().getName()))
                    pop();
                if ("optgroup".equals(currentNode().getName()))
                    pop();
                insertAndPush(name, attrs);
                return;
            case "hr":
                closeParagraph();
                insertVoid(name, attrs);
                return;
            case "image":
                // The start tag image is stored as img.
                insertVoid("img", attrs);
                return;
            case "textarea":
                insertAndPush(name, attrs);
                tokenizer.enterRcdataState();
                return;
            case "xmp":
                closeParagraph();
                insertAndPush(name, attrs);
                tokenizer.enterRawtextState();
                return;
            case "iframe":
            case "noembed":
                insertAndPush(name, attrs);
                tokenizer.enterRawtextState();
                return;
            // The tokenizer stays in its plaintext state, which in HTML5 has no way back to tags.
            case "plaintext":
                closeParagraph();
                insertAndPush(name, attrs);
                tokenizer.enterPlaintextState();
                return;
            case "svg":
                // A self-closing svg or math is added without being pushed.
                insertForeign(name, SVG_NS, attrs, selfClosing);
                return;
            case "math":
                insertForeign(name, MATHML_NS, attrs, selfClosing);
                return;
            default:
                break;
        }

        // Example: p, "a", div gives the div as the p's sibling; void elements are never pushed,
        // so following content goes to their parent.
        if (CLOSES_PARAGRAPH.contains(name))
            closeParagraph();
        if (VOID_ELEMENTS.contains(name))
            insertVoid(name, attrs);
        else
            insertAndPush(name, attrs);
    }

    /**
     * Before the body, with html current, head is pushed so the element lands in head; an element
     * that is not pushed (meta, link) pops head again at once, while a pushed one (title, script)
     * stays above head until its end tag, after which head is current.
     */
    private void insertInHeadOrBody(String name, AttributeMap attrs, boolean push)
    {
        flushText();
        if (body == null && currentNode() == html)
            stack.add(head);
        HtmlDomElement element = new HtmlDomElement(name, HTML_NS, attrs);
        currentNode().getChildList().appendChild(element);
        if (push)
            stack.add(element);
        else if (body == null && currentNode() == head)
            stack.remove(stack.size() - 1);
    }

    /**
     * A tr without a table in table scope is inserted where it stands.
     */
    private void startRow(AttributeMap attrs)
    {
        flushText();
        if (findInTableScope("table") == null)
        {
            insertAndPush("tr", attrs);
            return;
        }
        // Close an open cell and row, then make sure a table section holds the row.
        while (stack.size() > 1 && !isTableOrSection(currentNode().getName()))
            pop();
        // Example: table then tr gives table, tbody, tr; td, "a", tr closes the cell and row and
        // starts a new row in the same tbody.
        if ("table".equals(currentNode().getName()))
            insertAndPush("tbody", new AttributeMap());
        insertAndPush("tr", attrs);
    }

    /**
     * Example: table then td gives table, tbody, tr, td; a second td closes the first and stays in
     * the same row.
     */
    private void startCell(String name, AttributeMap attrs)
    {
        flushText();
        if (findInTableScope("table") == null)
        {
            insertAndPush(name, attrs);
            return;
        }
        // Close an open cell, then make sure a row (and a section) holds the cell.
        while (stack.size() > 1 && !"tr".equals(currentNode().getName()) && !isTableOrSection(currentNode().getName()))
            pop();
        if ("table".equals(currentNode().getName()))
            insertAndPush("tbody", new AttributeMap());
        if (!"tr".equals(currentNode().getName()))
            insertAndPush("tr", new AttributeMap());
        insertAndPush(name, attrs);
    }

    private void insertForeign(String name, String namespace, AttributeMap attrs, boolean selfClosing)
    {
        flushText();
        String fixedName = name;
        // Names and attributes are restored to mixed case, e.g. clippath becomes clipPath and
        // viewbox becomes viewBox; names already mixed or not listed are kept.
        if (SVG_NS.equals(namespace))
        {
            String cased = SVG_TAG_CASE.get(name);
            if (cased != null)
                fixedName = cased;
            for (String attr : SVG_ATTRIBUTE_CASE)
                attrs.renameAttribute(lower(attr), attr);
        }
        else if (MATHML_NS.equals(namespace))
        {
            attrs.renameAttribute("definitionurl", "definitionURL");
        }
        HtmlDomElement element = new HtmlDomElement(fixedName, namespace, attrs);
        currentNode().getChildList().appendChild(element);
        // A self-closing foreign element is not pushed, so what follows goes to its parent.
        if (!selfClosing)
            stack.add(element);
    }

    /**
     * The new element becomes the insertion point until an end tag or an implied close pops it.
     */
    private void insertAndPush(String name, AttributeMap attrs)
    {
        flushText();
        HtmlDomElement element = new HtmlDomElement(name, HTML_NS, attrs);
        currentNode().getChildList().appendChild(element);
        stack.add(element);
    }

    /**
     * Void elements are appended without being pushed and so never get children.
     */
    private void insertVoid(String name, AttributeMap attrs)
    {
        flushText();
        currentNode().getChildList().appendChild(new HtmlDomElement(name, HTML_NS, attrs));
    }

    private void ensureBody()
    {
        ensureBody(new AttributeMap());
    }

    /**
     * Called on the first body content or body tag; pops everything above html (head and anything
     * open in it), appends body after head and makes it current, so attributes only from the first
     * trigger are kept.
     */
    private void ensureBody(AttributeMap attrs)
    {
        if (body != null)
            return;
        flushText();
        while (stack.size() > 1)
            pop();
        body = new HtmlDomElement("body", HTML_NS, attrs);
        html.getChildList().appendChild(body);
        stack.add(body);
    }

    // ---------------------------------------------------------------------------------------
    // End tags

    private void processEndTag(String name)
    {
        // The search stops at the first HTML element and excludes html at index 0; if no foreign
        // element matches, the tag falls through to the HTML rules.
        if (isInForeignContent())
        {
            // The nearest foreign element of that name is closed, whatever its case.
            for (int i = stack.size() - 1; i > 0; i--)
            {
                HtmlDomElement element = stack.get(i);
                if (HTML_NS.equals(element.getNamespace()))
                    break;
                if (element.getName().equalsIgnoreCase(name))
                {
                    flushText();
                    while (stack.size() > i)
                        pop();
                    return;
                }
            }
        }

        switch (name)
        {
            case "html":
            case "body":
                // Content after the end of the body still belongs to the body.
                return;
            case "head":
                // Head is popped only when it is current, e.g. while a head element is being
                // added.
                if (currentNode() == head)
                    pop();
                return;
            case "p":
                if (findInScope("p") == null)
                {
                    // A stray </p> gives an empty paragraph, as in browsers.
                    ensureBody();
                    // The empty p is void-inserted, so it is never pushed.
                    insertVoid("p", new AttributeMap());
                    return;
                }
                popUntilPopped("p");
                return;
            case "br":
                // An end tag br is handled as a br element.
                ensureBody();
                insertVoid("br", new AttributeMap());
                return;
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                // Any heading end tag closes the nearest open heading, so h1, "a", /h2 closes the
                // h1; a scope boundary above it stops the search and the tag is ignored.
                for (int i = stack.size() - 1; i > 0; i--)
                {
                    HtmlDomElement element = stack.get(i);
                    if (HEADINGS.contains(element.getName()) && HTML_NS.equals(element.getNamespace()))
                    {
                        flushText();
                        while (stack.size() > i)
                            pop();
                        return;
                    }
                    if (SCOPE_BOUNDARIES.contains(element.getName()))
                        return;
                }
                return;
            default:
                break;
        }

        // Table parts are looked up in table scope, so /td finds its cell across inline elements;
        // other names use the general scope, so a /div inside a cell never closes a div outside
        // the table. An unmatched end tag is ignored.
        HtmlDomElement match = TABLE_TAGS.contains(name) ? findInTableScope(name) : findInScope(name);
        if (match != null)
            popUntilPopped(name);
    }

    // ---------------------------------------------------------------------------------------
    // Stack helpers

    private HtmlDomElement currentNode()
    {
        // Never fails on an empty stack because html always stays at index 0.
        return stack.get(stack.size() - 1);
    }

    /**
     * Flushes first so buffered text goes to the element being closed, not to its parent.
     */
    private void pop()
    {
        flushText();
        if (stack.size() > 1)
            stack.remove(stack.size() - 1);
    }

    /**
     * Removes the named element and everything above it, matching by name only; when it is absent
     * nothing happens, so callers check scope first.
     */
    private void popUntilPopped(String name)
    {
        flushText();
        for (int i = stack.size() - 1; i > 0; i--)
        {
            if (name.equals(stack.get(i).getName()))
            {
                while (stack.size() > i)
                    stack.remove(stack.size() - 1);
                return;
            }
        }
    }

    /**
     * Leaves the named element open as the insertion point; if it is absent the stack is popped
     * down to html, so callers check that a table is in scope first.
     */
    private void popUntilCurrentIs(String name)
    {
        flushText();
        while (stack.size() > 1 && !name.equals(currentNode().getName()))
            stack.remove(stack.size() - 1);
    }

    private void closeParagraph()
    {
        // Uses button scope so a p opened outside a button stays open for content inside it.
        if (findInButtonScope("p") != null)
            popUntilPopped("p");
    }

    /**
     * Closes an open li (or dd/dt) unless a list-related boundary comes first.
     */
    private void closeListItem(HashSet<String> items)
    {
        for (int i = stack.size() - 1; i > 0; i--)
        {
            String name = stack.get(i).getName();
            if (items.contains(name))
            {
                flushText();
                while (stack.size() > i)
                    stack.remove(stack.size() - 1);
                return;
            }
            // address, div and p do not stop the search, so li, div, li closes the outer li
            // together with the div.
            if (SPECIAL.contains(name) && !"address".equals(name) && !"div".equals(name) && !"p".equals(name))
                return;
        }
    }

    /**
     * Ignores scope and searches the whole stack, html included.
     */
    private HtmlDomElement findInStack(String name)
    {
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            if (name.equals(stack.get(i).getName()))
                return stack.get(i);
        }
        return null;
    }

    private HtmlDomElement findInScope(String name)
    {
        return findIn(name, SCOPE_BOUNDARIES);
    }

    /**
     * Finds the element in general scope, then rejects it if a button lies above it, e.g. p,
     * button then div leaves the p open and puts the div in the button.
     */
    private HtmlDomElement findInButtonScope(String name)
    {
        HtmlDomElement found = findInScope(name);
        if (found == null)
            return null;
        for (int i = stack.size() - 1; i >= 0 && stack.get(i) != found; i--)
        {
            if ("button".equals(stack.get(i).getName()))
                return null;
        }
        return found;
    }

    private HtmlDomElement findInTableScope(String name)
    {
        return findIn(name, TABLE_SCOPE_BOUNDARIES);
    }

    /**
     * Walks down from the top; a match must be an HTML element, and the walk stops at a boundary
     * name or at a foreign integration point, since content there is scoped on its own.
     */
    private HtmlDomElement findIn(String name, HashSet<String> boundaries)
    {
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            HtmlDomElement element = stack.get(i);
            if (name.equals(element.getName()) && HTML_NS.equals(element.getNamespace()))
                return element;
            if (boundaries.contains(element.getName()) || !HTML_NS.equals(element.getNamespace()) && isIntegrationPoint(element))
                return null;
        }
        return null;
    }

    /**
     * True when the insertion point is an SVG or MathML element other than an integration point;
     * run uses this to allow CDATA and the handlers to keep tags foreign.
     */
    private boolean isInForeignContent()
    {
        HtmlDomElement current = currentNode();
        return !HTML_NS.equals(current.getNamespace()) && !isIntegrationPoint(current);
    }

    /**
     * Elements of SVG and MathML whose content is HTML again.
     */
    private static boolean isIntegrationPoint(HtmlDomElement element)
    {
        String ns = element.getNamespace();
        String name = element.getName();
        // Names are compared in their mixed case, e.g. foreignObject, because insertForeign
        // restores it before the element is stored.
        if (SVG_NS.equals(ns))
            return "foreignObject".equals(name) || "desc".equals(name) || "title".equals(name);
        if (MATHML_NS.equals(ns))
            return "annotation-xml".equals(name) || "mi".equals(name) || "mo".equals(name)
                    || "mn".equals(name) || "ms".equals(name) || "mtext".equals(name);
        return false;
    }

    private static boolean breaksOutOfForeignContent(String name, AttributeMap attrs)
    {
        // font breaks out only with a color, face or size attribute; otherwise it stays a foreign
        // element.
        if ("font".equals(name))
            return attrs.findAttribute("color") != null || attrs.findAttribute("face") != null
                    || attrs.findAttribute("size") != null;
        return FOREIGN_BREAKOUT.contains(name);
    }

    /**
     * Checked only while the body is missing, so white space inside these head elements is not
     * stripped.
     */
    private boolean isRawTextParent(HtmlDomElement element)
    {
        String name = element.getName();
        return "title".equals(name) || "style".equals(name) || "script".equals(name)
                || "noscript".equals(name) || "noframes".equals(name);
    }

    /**
     * td, th and caption are excluded, so text in cells is never moved before the table.
     */
    private static boolean isTableStructure(HtmlDomElement element)
    {
        String name = element.getName();
        return HTML_NS.equals(element.getNamespace())
                && ("table".equals(name) || isTableOrSection(name) || "tr".equals(name));
    }

    private static boolean isTableOrSection(String name)
    {
        return "table".equals(name) || "tbody".equals(name) || "thead".equals(name) || "tfoot".equals(name);
    }

    /**
     * Only the five HTML white-space characters; other Unicode spaces count as text.
     */
    private static boolean isSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\n' || c == '\f' || c == '\r';
    }

    /**
     * An empty string counts as all space.
     */
    private static boolean isAllSpace(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (!isSpace(text.charAt(i)))
                return false;
        }
        return true;
    }

    private static String lower(String s)
    {
        // Locale.ROOT keeps case mapping independent of the default locale, so dotted and dotless
        // i map as expected in every locale.
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    private static HashSet<String> set(String... names)
    {
        HashSet<String> result = new HashSet<String>();
        for (String name : names)
            result.add(name);
        return result;
    }

    private static final HashSet<String> HEADINGS = set("h1", "h2", "h3", "h4", "h5", "h6");
    private static final HashSet<String> LI_ONLY = set("li");
    private static final HashSet<String> DD_DT = set("dd", "dt");
    private static final HashSet<String> TABLE_TAGS = set("table", "tbody", "thead", "tfoot", "tr", "td", "th",
            "caption", "colgroup");
    private static final HashSet<String> VOID_ELEMENTS = set("area", "base", "basefont", "bgsound", "br", "col",
            "embed", "frame", "hr", "img", "input", "keygen", "link", "meta", "param", "source", "track", "wbr");
    private static final HashSet<String> CLOSES_PARAGRAPH = set("address", "article", "aside", "blockquote",
            "center", "details", "dialog", "dir", "div", "dl", "fieldset", "figcaption", "figure", "footer",
            "form", "header", "hgroup", "main", "menu", "nav", "ol", "p", "pre", "listing", "section", "summary",
            "ul");
    /**
     * An element with one of these names ends a general scope search, so lookups do not cross into
     * cells, captions or objects.
     */
    private static final HashSet<String> SCOPE_BOUNDARIES = set("applet", "caption", "html", "table", "td", "th",
            "marquee", "object", "template");
    /**
     * Table scope crosses everything but html, table and template.
     */
    private static final HashSet<String> TABLE_SCOPE_BOUNDARIES = set("html", "table", "template");
    /**
     * Used only by closeListItem, where an element of these names ends the search for an open list
     * item.
     */
    private static final HashSet<String> SPECIAL = set("address", "applet", "area", "article", "aside", "base",
            "basefont", "bgsound", "blockquote", "body", "br", "button", "caption", "center", "col", "colgroup",
            "dd", "details", "dir", "div", "dl", "dt", "embed", "fieldset", "figcaption", "figure", "footer",
            "form", "frame", "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "header", "hgroup", "hr",
            "html", "iframe", "img", "input", "li", "link", "listing", "main", "marquee", "menu", "meta", "nav",
            "noembed", "noframes", "noscript", "object", "ol", "p", "param", "plaintext", "pre", "script",
            "section", "select", "source", "style", "summary", "table", "tbody", "td", "template", "textarea",
            "tfoot", "th", "thead", "title", "tr", "track", "ul", "wbr", "xmp");
    /**
     * A start tag with one of these names, or a font with presentational attributes, leaves SVG or
     * MathML.
     */
    private static final HashSet<String> FOREIGN_BREAKOUT = set("b", "big", "blockquote", "body", "br", "center",
            "code", "dd", "div", "dl", "dt", "em", "embed", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "i",
            "img", "li", "listing", "menu", "meta", "nobr", "ol", "p", "pre", "ruby", "s", "small", "span",
            "strong", "strike", "sub", "sup", "table", "tt", "u", "ul", "var");
    /**
     * Lower-case prefixes matched against the lowered public id; any match gives quirks mode.
     */
    private static final String[] QUIRKS_PUBLIC_PREFIXES = {
            "+//silmaril//dtd html pro v0r11 19970101//", "-//as//dtd html 3.0 aswedit + extensions//",
            "-//advasoft ltd//dtd html 3.0 aswedit + extensions//", "-//ietf//dtd html", "-//metrius//",
            "-//microsoft//dtd internet explorer", "-//netscape comm. corp.//dtd", "-//o'reilly and associates//",
            "-//softquad", "-//spyglass//", "-//sq//dtd html 2.0 hotmetal + extensions//",
            "-//sun microsystems corp.//dtd hotjava", "-//w3c//dtd html 3", "-//w3c//dtd html 4.0 frameset//",
            "-//w3c//dtd html 4.0 transitional//", "-//w3c//dtd html experimental", "-//w3c//dtd w3 html//",
            "-//w3o//dtd w3 html 3.0//", "-//webtechs//dtd mozilla html" };
    /**
     * Maps lower-case SVG tag names to their mixed-case form; filled in the static block below.
     */
    private static final HashMap<String, String> SVG_TAG_CASE = new HashMap<String, String>();
    private static final String[] SVG_ATTRIBUTE_CASE = { "attributeName", "attributeType", "baseFrequency",
            "calcMode", "clipPathUnits", "diffuseConstant", "edgeMode", "filterUnits", "glyphRef",
            "gradientTransform", "gradientUnits", "kernelMatrix", "kernelUnitLength", "keyPoints", "keySplines",
            "keyTimes", "lengthAdjust", "limitingConeAngle", "markerHeight", "markerUnits", "markerWidth",
            "maskContentUnits", "maskUnits", "numOctaves", "pathLength", "patternContentUnits",
            "patternTransform", "patternUnits", "pointsAtX", "pointsAtY", "pointsAtZ", "preserveAlpha",
            "preserveAspectRatio", "primitiveUnits", "refX", "refY", "repeatCount", "repeatDur",
            "requiredExtensions", "requiredFeatures", "specularConstant", "specularExponent", "spreadMethod",
            "startOffset", "stdDeviation", "stitchTiles", "surfaceScale", "systemLanguage", "tableValues",
            "targetX", "targetY", "textLength", "viewBox", "viewTarget", "xChannelSelector",
            "yChannelSelector", "zoomAndPan" };

    static
    {
        // Keys are lowered with Locale.ROOT so lookups by lower-case name find them.
        for (String name : new String[] { "altGlyph", "altGlyphDef", "altGlyphItem", "animateColor",
                "animateMotion", "animateTransform", "clipPath", "feBlend", "feColorMatrix",
                "feComponentTransfer", "feComposite", "feConvolveMatrix", "feDiffuseLighting",
                "feDisplacementMap", "feDistantLight", "feDropShadow", "feFlood", "feFuncA", "feFuncB",
                "feFuncG", "feFuncR", "feGaussianBlur", "feImage", "feMerge", "feMergeNode", "feMorphology",
                "feOffset", "fePointLight", "feSpecularLighting", "feSpotLight", "feTile", "feTurbulence",
                "foreignObject", "glyphRef", "linearGradient", "radialGradient", "textPath" })
            SVG_TAG_CASE.put(name.toLowerCase(Locale.ROOT), name);
    }

    private final HtmlTokenizer tokenizer;
    private final boolean ignoreNoscript;
    private final HtmlDomElement html;
    private final HtmlDomElement head;
    /**
     * Null until body content or a body tag appears; processText and insertInHeadOrBody test it to
     * know whether they are still before the body.
     */
    private HtmlDomElement body;
    /**
     * Index 0 is always html; the last entry is where new nodes are appended.
     */
    private final ArrayList<HtmlDomElement> stack = new ArrayList<HtmlDomElement>();
    private final StringBuilder pendingText = new StringBuilder();
    /**
     * Element that receives pendingText on the next flush; null when nothing is buffered.
     */
    private HtmlDomElement pendingParent;
    private int quirksMode = 1;
    private boolean doctypeSeen;
    /**
     * Set once a tag, a DOCTYPE or non-space text was handled; from then on a DOCTYPE is ignored.
     */
    private boolean anyToken;
}
