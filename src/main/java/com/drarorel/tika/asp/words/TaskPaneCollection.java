package com.drarorel.tika.asp.words;

/**
Represents a collection of task panes.

@see WebExtension
@see TaskPane
*/
public class TaskPaneCollection extends BaseWebExtensionCollection<TaskPane>
{
    /**
     * Package-private, so only code in this package creates collections.
     */
    TaskPaneCollection()
    {
    }
}
