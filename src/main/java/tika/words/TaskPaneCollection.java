package tika.words;

/** 	Represents a collection of task panes. */
public class TaskPaneCollection extends BaseWebExtensionCollection<TaskPane>
{
	/**
	 * Package-private, so only code in this package creates collections.
	 */
	TaskPaneCollection(){}
}
