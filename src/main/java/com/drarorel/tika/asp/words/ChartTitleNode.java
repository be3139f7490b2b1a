/*
 * Text node holding a chart or axis title. Edits set the title's text; plain titles report kind 1
 * and axis titles kind 3.
 */
package com.drarorel.tika.asp.words;

class ChartTitleNode extends ChartTextNode {
    ChartTitleNode(Document document, ChartTitle title) throws Exception
    {
        super(document, title.getText());
        this.title = title;
    }
    
    @Override
    protected final void setTextValue(String text)
    {
        // Writes the edited text back into the title object.
        this.title.setText(text);
    }
    
    @Override
    int getNodeKind()
    {
        return 1;
    }
    
    final ChartTitle getTitle()
    {
        return this.title;
    }
    
    final void setTitle(ChartTitle title)
    {
        // Used by ChartNode2.syncChildren to rebind to the matching title of a copied chart.
        this.title = title;
    }
    
    private ChartTitle title;
}
