/*
 * Reads the web extension task pane part, if one exists, into the document's task pane collection.
 * readTaskPanes builds one TaskPane per taskpane child, first from its attributes and then from
 * its webextensionref child, and pops the reader when done. Each reference is resolved through the
 * part's relationships and read by WebExtensionReader into the pane's own WebExtension.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.Relationship;

final class WebExtensionTaskPaneParser 
 {
    private WebExtensionTaskPaneParser(MainDocumentReader documentReader) 
     {
        document = documentReader.getDocument();
        reader = documentReader;
    }
    
    static void read(MainDocumentReader documentReader) throws Exception 
     {
        // 读取任务窗格
        WebExtensionTaskPaneParser parser = new WebExtensionTaskPaneParser(documentReader);
        parser.readTaskPanes();
    }
    
    private void readTaskPanes() throws Exception
     {
        // When no part of the task panes type is found, the method returns before reading
        // anything, and popReader is not called.
        PartElement partElement = reader.openPart(null, reader.getNumberingCache().getTaskPanesType());
        if (null == partElement)
         {
            return;
        }
        
        // 读取任务窗格
        TaskPaneCollection taskPanes = document.getWebExtensionTaskPanes();
        while (partElement.readChild("taskpanes"))
         {
            // Only taskpane children become panes; any other child is skipped whole.
            switch (taskPaneNames.indexOf(partElement.getLocalName())) 
             {
            case 0:
                taskPanes.add(readTaskPane( partElement) );
                break;
            default:
                partElement.skip();
            }
        }
        reader.popReader();
    }
    
    private TaskPane readTaskPane(PartElement partElement) throws Exception 
     {
        TaskPane taskPane = new TaskPane();
        // Attributes are read first, while the reader is still on the taskpane element; unknown
        // ones are ignored because this switch has no default.
        while (partElement.moveToNextAttribute()) 
         {
            switch (taskPaneNames.indexOf(partElement.getLocalName())) 
             {
            case 1:
                taskPane.setRow(partElement.getIntValue());
                break;
            case 2:
                taskPane.setWidth(partElement.getDoubleValue());
                break;
            case 3:
                taskPane.isLocked(partElement.getBooleanValue());
                break;
            case 4:
                taskPane.isVisible(partElement.getBooleanValue());
                break;
            case 5:
                // The dockstate value is lower-cased before parsing, so values that differ only in
                // case give the same state.
                taskPane.setDockState(SdtEnumParser.parseDockState( partElement.getValue().toLowerCase() ) );
                break;
            }
        }
        while (partElement.readChild("taskpane"))
         {
            switch (taskPaneNames.indexOf(partElement.getLocalName())) 
             {
            case 6:
                readWebExtensionRef(partElement.getAttribute("id", ""), partElement.getPart(),
                        taskPane.getWebExtension());
                break;
            default:
                partElement.skip();
            }
        }
        return taskPane;
    }

    /**
     * An external relationship only adds a warning and leaves the extension unfilled; an internal
     * one is read by WebExtensionReader using the id.
     */
    private void readWebExtensionRef(String id, PackagePart part,
                                     WebExtension extension) throws Exception 
     {
        // 取得关联信息
        Relationship relationship = part.getRelationships().getById(id);
        if( relationship.isExternal() )
         {
            reader.addWarning("Reference to web extension can not be external.");
            return;
        }
        // 读取Web扩展
        WebExtensionReader.read(id, reader, extension);
    }
    
    private Document                document;
    private MainDocumentReader      reader;
    
    /**
     * Case numbers in both switches are positions in this list: entries 1 to 5 are attributes, and
     * 0 and 6 are elements.
     */
    private static final KeywordTable taskPaneNames = new KeywordTable(
            "taskpane",
            "row",
            "width",
            "locked",
            "visibility",
            "dockstate",
                    
            "webextensionref"
            ); 
}
