/*
 * Declares one callback that takes page layout arguments and may throw.
 */
package tika.words;

public interface IPageLayoutCallback
{
	public void notify(PageLayoutCallbackArgs args) throws Exception;
}
