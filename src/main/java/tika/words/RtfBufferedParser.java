/*
 * Merges each run of consecutive text tokens from the symbol handler into one text token. The
 * non-text token that ends the run is held back and returned on the next call. The phase value
 * tracks this: 0 means nothing is buffered, 1 means text is being collected, and 2 means a
 * non-text token is waiting to be returned. For text "ab", then text "c", then a group close, the
 * first call yields text "abc" and the second yields the group close.
 */
package tika.words;

import tika.words.internal.OutputSink;

// Merges consecutive text tokens into a single text token.
final class RtfBufferedParser extends RtfSymbolHandler {
    /**
     * The same object is reused for every merged run, so a token returned from one call is
     * overwritten by the next run.
     */
    private RtfToken textBuffer = new RtfToken();
    private RtfToken finalToken;
    private RtfToken cachedToken;
    private int phase;

    RtfBufferedParser(OutputSink sink) {
        super(sink);
    }

    @Override
    final void handleToken() throws Exception {
        switch (phase) {
            case 0:
            case 1:
                pullAndCacheText();
                return;
            case 2:
                // The cached token is the parser's own current token object. It is still intact
                // here because no parsing happens in phase 2.
                finalToken = this.cachedToken;
                this.cachedToken = null;
                phase = 0;
                return;
            default:
                throw new IllegalStateException("Unknown state.");
        }
    }

    private void pullAndCacheText() throws Exception {
        do {
            super.handleToken();
            this.finalToken = super.getCurrentToken();
            if (this.finalToken.getType() != 4) break;
            bufferTextToken();
        } while (true);
        publishBufferedText();
    }

    private void bufferTextToken() throws Exception {
        switch (phase) {
            case 0:
                this.textBuffer.reset(4);
                this.textBuffer.appendText(this.finalToken.getText());
                phase = 1;
                return;
            case 1:
                this.textBuffer.appendText(this.finalToken.getText());
                return;
            default:
                throw new IllegalStateException("Unexpected state.");
        }
    }

    private void publishBufferedText() {
        switch (phase) {
            case 0:
                return;
            case 1:
                this.cachedToken = this.finalToken;
                this.finalToken = this.textBuffer;
                phase = 2;
                return;
            default:
                throw new IllegalStateException("Unexpected state.");
        }
    }

    @Override
    final RtfToken getCurrentToken() {
        return this.finalToken;
    }
}
