package tika.words;

import tika.words.internal.CompoundFileReader;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;
import tika.words.internal.TextEncoding;

final class DocReader {
    private DocumentModel fib;
    private PieceTable pieces;
    private StreamReader unicodeStream, ansiStream;

    private DocReader() {}

    static boolean read(OutputSink destination, Document document) throws Exception {
        return new DocReader().readDocument(destination, document);
    }

    private boolean readDocument(OutputSink destination, Document document) throws Exception {
        var storage = new CompoundFileReader(destination);
        
        var wordStream = storage.getRootStorage().openStream("WordDocument");
        var fibStream = new StreamReader(wordStream, TextEncoding.getDefault());
        fib = new DocumentModel(fibStream, null, 0);
        if (fib.isPre97()) {
            // pre-97 documents are not supported
            return false;
        } else if (fib.encrypted) {
            // decryption not supported
            return false;
        }
        fib.readRest(fibStream, 0);
        unicodeStream = new StreamReader(wordStream, EncodingHelper.getEncoding(true));
        ansiStream = new StreamReader(wordStream, EncodingHelper.getEncoding(false));
        var tableStreamName = fib.getTableStreamName();
        var tableStream = new StreamReader(storage.getRootStorage().openStream(tableStreamName));
        pieces = new PieceTable(fib, tableStream, false);
        // process document content
        document.appendChild(new Section(document));
        document.getFirstSection().appendChild(new Body(document));
        var body = document.getFirstSection().getBody();
        body.appendParagraph(readParagraph(fib.ccpFtn, 0));
        body.appendParagraph(readParagraph(fib.ccpHdd, 1));
        body.appendParagraph(readParagraph(fib.ccpMcr, 2));
        body.appendParagraph(readParagraph(fib.ccpEdn, 3));
        body.appendParagraph(readParagraph(fib.ccpTxbx, 4));
        body.appendParagraph(readParagraph(fib.ccpHdrTxbx, 5));
        body.appendParagraph(readParagraph(fib.ccpReserved, 6));
        // process properties
        var properties = new DocumentPropertiesWriter(null);
        properties.load(
                storage.getRootStorage().findStream("\u0005SummaryInformation"),
                storage.getRootStorage().findStream("\u0005DocumentSummaryInformation"),
                document.getBuiltInDocumentProperties(),
                document.getCustomDocumentProperties()
        );
        return true;
    }

    private String readParagraph(int i, int f) throws Exception {
        var text = new StringBuilder();
        var cp = fib.getSubdocumentStart(f, 0);
        int pi;
        if ((pi = pieces.findPieceIndex(cp)) == -1) {
            return "";
        }
        var offsetStart = (cp - pieces.getPiece(pi).getCpRange().getStart());
        var refCount = i;
        while (refCount > 0 && pi < pieces.getCount()) {
            var piece = pieces.getPiece(pi);
            var fileOffset = piece.length;
            var length = piece.getCpRange().getLength();
            if (offsetStart > 0) {
                fileOffset += offsetStart * (piece.compressed ? 2 : 1);
                length -= offsetStart;
            }
            unicodeStream.getBaseStream().setPosition(fileOffset); // seek to the piece's text
            var size = (length > refCount ? refCount : length);
            text.append((piece.compressed ? unicodeStream : ansiStream).readString(size));
            refCount -= size;
            pi++;
            offsetStart = 0;
        }
        return text.toString();
    }
}
