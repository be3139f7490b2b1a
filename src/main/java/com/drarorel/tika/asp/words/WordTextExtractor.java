package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFileReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * DOC文字内容提取器
 *
 */
final class WordTextExtractor {
    private DocumentModel pieceTable;
    private PieceTable textPieces;
    private BinaryReader unicodeStream;
    private BinaryReader ansiStream;

    private WordTextExtractor() {
    }

    static boolean extract(InputSource source, Document document) throws Exception {
        WordTextExtractor extractor = new WordTextExtractor();
        return extractor.parseDocument(source, document);
    }

    private boolean parseDocument(InputSource source, Document document) throws Exception {
        CompoundFileReader reader = new CompoundFileReader(source);
        ByteBuffer2 wordStream = reader.getRoot().getStream("WordDocument");
        BinaryReader fibReader = new BinaryReader(wordStream, Encodings.getDefault());
        this.pieceTable = new DocumentModel(fibReader, null, 0);
        if (this.pieceTable.isBeforeWord97()) {
            return false;
        } else if (this.pieceTable.fEncrypted) {
            return false;
        } else {
            this.pieceTable.readFibRgFcLcb(fibReader, 0);
            this.unicodeStream = new BinaryReader(wordStream, Encodings.getUnicode());
            this.ansiStream = new BinaryReader(wordStream, Encodings.getEncoding(1252));
            BinaryReader tableReader = new BinaryReader(reader.getRoot().getStream(this.pieceTable.getTableStreamName()));
            this.textPieces = new PieceTable(this.pieceTable, tableReader, false);
            document.appendChild(new Section(document));
            document.getFirstSection().appendChild(new Body(document));
            Body body = document.getFirstSection().getBody();
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpFtn, 0));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpHdd, 1));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpMcr, 2));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpEdn, 3));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpTxbx, 4));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpHdrTxbx, 5));
            body.appendParagraph(this.readParagraphText(this.pieceTable.ccpReserved, 6));
            DocumentPropertiesWriter propertiesWriter = new DocumentPropertiesWriter(null);
            propertiesWriter.readFromStreams(reader.getRoot().getStream("\u0005SummaryInformation"), reader.getRoot().getStream("\u0005DocumentSummaryInformation"), document.getBuiltInDocumentProperties(), document.getCustomDocumentProperties());
            return true;
        }
    }

    private String readParagraphText(int charCount, int subdocument) throws Exception {
        StringBuilder builder = new StringBuilder();
        int startCp = this.pieceTable.getSubdocumentStart(subdocument, 0);
        int pieceIndex;
        if ((pieceIndex = this.textPieces.findPieceIndex(startCp)) == -1) {
            return "";
        } else {
            int skip = startCp - this.textPieces.getPiece(pieceIndex).getCpRange().getStart();
            Piece piece = null;

            for(int remaining = charCount; remaining > 0 && pieceIndex < this.textPieces.getCount(); ++pieceIndex) {
                piece = this.textPieces.getPiece(pieceIndex);
                int offset = piece.fileOffset;
                int length = piece.getCpRange().getLength();
                if (skip > 0) {
                    offset += skip * (piece.compressed ? 2 : 1);
                    length -= skip;
                }

                this.unicodeStream.getBaseStream().seek((long)offset);
                int count = length > remaining ? remaining : length;
                BinaryReader textReader = piece.compressed ? this.unicodeStream : this.ansiStream;
                builder.append(textReader.readChars(count));
                remaining -= count;
                skip = 0;
            }

            return builder.toString();
        }
    }
}
