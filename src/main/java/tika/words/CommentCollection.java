/*
 * Collects the replies to one comment: ParentIdFilter accepts only Comment nodes, type 19, whose
 * parent id equals that comment's id.
 */
package tika.words;

public class CommentCollection extends NodeCollection<Comment>
{
	/**
	 Finds all replies for the comment.
	 */
	static final class ParentIdFilter extends NodePredicate
	{
		ParentIdFilter(Comment parentComment)
		{
			this.parentComment = parentComment;
		}

		@Override
		final boolean matchesNode(Node node)
		{
			// The type check must come before the cast, or any other kind of node would throw
			// ClassCastException.
			if (node.getNodeType() != 19)
				return false;

			if (((Comment)node).getParentId() == parentComment.getId())
				return true;

			return false;
		}

		@Override
		final boolean isDone()
		{
			return true;
		}

		private Comment parentComment;
	}

	CommentCollection(DocumentBase doc, Comment parentComment)
	{
		super(doc, new ParentIdFilter(parentComment), true);
	}

	@Override
	public Comment get(int index)
	{
		return (Comment)super.get(index);
	}
}
