package tika.words;

import tika.words.internal.StringUtil;
import tika.words.internal.UriUtil;

/** Represents a link that can be emitted. */
abstract class ImageLinkHandler {

    /** Adds a link without a target or screen tip. */
    final boolean setLink(String url, boolean isImage, boolean force) throws Exception {
        // The empty target is never encoded, so no target is stored.
        return addLink(url, "", "", isImage, force);
    }

    /** Adds link. */
    final boolean addLink(String url, String target, String screenTip, boolean isImage, boolean force) throws Exception {
        // If the link is already added then ignore it
        if (hasLink() || !StringUtil.isNotEmpty(url))
            return false;

        // Only one link is open at a time. Returns false while one is open, for an empty url, or
        // when validation rejects it.
        if (!validateLink(url, isImage))
            return false;

        // The url is resolved and then encoded. Target and screen tip are kept so reemitLink can
        // repeat the same markup.
        linkUrl = encodeUrl(url);

        if (StringUtil.isNotEmpty(target))
            linkTarget = encodeUrl(target);

        linkScreenTip = screenTip;
        linkNewWindow = force;

        // Emit the opening link markup
        emitLink(linkUrl, linkTarget, linkScreenTip, linkNewWindow);

        return true;
    }

    /** Emits the opening link markup again, using the same arguments it was called with initially. */
    final void reemitLink() throws Exception {
        // Reuses the stored arguments, so the reopened markup matches the first.
        if (hasLink())
            emitLink(linkUrl, linkTarget, linkScreenTip, linkNewWindow);
    }

    /** Method needs to call close link in case we finishing on an open a tag. */
    final void finishLink() throws Exception {
        // Closes the markup but keeps linkUrl, so hasLink stays true. clearLink closes the markup
        // and forgets the link.
        if (hasLink())
            closeLink();
    }

    /** Clears the last emitted link. */
    final void clearLink() throws Exception {
        if (!hasLink())
            return;

        // The markup is closed before the fields are reset, while hasLink still holds.
        closeLink();

        // Reset the link url to ensure that if we come across a drawing object in the next
        // run we don't write it out again
        linkUrl = null;
        linkTarget = null;
        linkScreenTip = null;
    }

    protected abstract void emitLink(String linkUrl, String linkTarget, String linkScreenTip, boolean newWindow) throws Exception;

    /**
     * Closes the currently open link.
     */
    protected abstract void closeLink() throws Exception;

    protected abstract boolean validateLink(String url, boolean isImage) throws Exception;

    protected abstract String resolveUrl(String text);

    private String encodeUrl(String url) {
        url = resolveUrl(url);
        return UriUtil.encode(url);
    }

    private boolean hasLink() {
        return linkUrl != null;
    }

    /** Url of the last link that was opened in the markup for links. */
    private String linkUrl;

    /** Target of the last link that was opened in the markup for links. */
    private String linkTarget;

    private String linkScreenTip;

    private boolean linkNewWindow;
}
