/*
 * Lists the replies to one comment. The filter accepts a node only if it is a Comment whose parent
 * id equals that comment's id. get casts each indexed node back to Comment.
 */
package com.drarorel.tika.asp.words;

/**
 The collection of comments and comment replies.*/
public class CommentCollection extends NodeCollection<Comment>
{
    CommentCollection(DocumentBase doc, Comment parentComment)
    {
        super(doc, new ReplyFilter(parentComment), true);
    }


    @Override
    public Comment get(int index)
    {
        return (Comment) super.get(index);
    }
    
    final static class ReplyFilter extends NodeFilter
    {
        ReplyFilter(Comment parentComment)
        {
            this.parentComment = parentComment;
        }

        @Override
        final boolean matches(Node node)
        {
            if (node.getNodeType() != NodeType.COMMENT)
            {
                return false;
            }

            // Matching is by id, not by position in the tree. The parent's id is read on every
            // call, so changing that id later changes which nodes count as its replies.
            if (((Comment) node).getParentId() == this.parentComment.getId())
            {
                return true;
            }

            return false;
        }

        @Override
        final boolean shouldStop()
        {
            return true;
        }

        private Comment parentComment;
    }
}
