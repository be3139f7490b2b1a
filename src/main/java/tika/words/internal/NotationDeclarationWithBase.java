/*
 * Adds a base URI getter to the StAX notation declaration event.
 */
package tika.words.internal;

import javax.xml.stream.events.NotationDeclaration;

public interface NotationDeclarationWithBase extends NotationDeclaration {
    String getBaseURI();
}
