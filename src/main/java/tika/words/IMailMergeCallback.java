package tika.words;

/**
 Callback that reacts on finishing of tag substitution during a mail merge.
*/
public interface IMailMergeCallback
{
	/** 
	 Called when field and/or region tags replacing is finished
	*/
	public void tagsReplaced();
	
}
