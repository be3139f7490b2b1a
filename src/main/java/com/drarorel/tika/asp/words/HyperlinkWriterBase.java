/*
 * Keeps the state of one hyperlink and drives a subclass that writes the link markup. openLink
 * validates the link, stores href, target, screen tip and flag, and then calls startLink.
 * endIfOpen and reemitLink close and reopen the markup without forgetting the link. reset closes
 * the markup and forgets the link. Because openLink refuses while a link is held, links never
 * nest.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.StringUtil;

abstract class HyperlinkWriterBase {
    final boolean openSimple(String uri, boolean suppressWarnings, boolean newWindow) throws Exception {
        // Passes an empty target and screen tip, so the target stays null and the emitter writes
        // neither attribute.
        return openLink(uri, "", "", suppressWarnings, newWindow);
    }

    /**
     * Opens at most one link at a time. It returns false and changes nothing when a link is
     * already open, the uri is blank, or validation rejects it.
     */
    final boolean openLink(String uri, String target, String screenTip, boolean suppressWarnings, boolean newWindow) throws Exception {
        if (isOpen() || !StringUtil2.isNotEmpty(uri))
            return false;
        if (!validateLink(uri, suppressWarnings))
            return false;

        // A non-null href is what marks the link as open, so it is set only after validation
        // passes.
        href = toUri(uri);

        // A blank target leaves the field null, because a link can only open at the start or after
        // reset, and both leave it null.
        if (StringUtil2.isNotEmpty(target))
            this.target = toUri(target);
        this.screenTip = screenTip;
        this.newWindow = newWindow;


        startLink(href, this.target, this.screenTip, this.newWindow);
        return true;
    }

    /**
     * Restarts the open link with its stored values. endIfOpen ends a link without clearing it, so
     * this can resume it afterwards.
     */
    final void reemitLink() throws Exception {
        if (isOpen())
            startLink(href, target, screenTip, newWindow);
    }

    final void endIfOpen() throws Exception {
        if (isOpen())
            endLink();
    }

    /**
     * This is the only place href is cleared, so the link stays open until reset is called.
     */
    final void reset() throws Exception {
        if (!isOpen())
            return;

        endLink();

        href = null;
        target = null;
        screenTip = null;
    }

    protected abstract void startLink(String href, String target, String screenTip, boolean newWindow) throws Exception;

    protected abstract void endLink() throws Exception;

    protected abstract boolean validateLink(String uri, boolean suppressWarnings) throws Exception;

    protected abstract String resolveLink(String uri);

    private String toUri(String uri) {
        // The subclass resolves the uri first and the result is then normalized, so normalization
        // sees the final address.
        uri = resolveLink(uri);
        return StringUtil.normalizeUrl(uri);
    }

    private boolean isOpen() {
        return href != null;
    }

    private String href;
    private String target;
    private String screenTip;
    private boolean newWindow;
}
