/*
 * Collects a shape's fill properties one id at a time and emits them as VML markup. setProperty
 * converts each recognised value to its attribute string and adjusts a counter; writeFilled puts
 * filled and fillcolor on the shape element, and writeFill writes a v:fill child only when the
 * counter shows at least one property that calls for it. All setProperty calls and setTitle must
 * come before the write methods, which only read the stored strings.
 */
package tika.words;

/**

Writes the &lt;v:fill&gt; element of a shape.

*/
final class VmlFillWriter
{
	/**
	 * Net count of properties that call for a v:fill element: setProperty adds one per call and
	 * takes it back for the ids listed in its decrementing cases.
	 */
	private int depth = 0;
	private XmlWriter3 writer;
	private ShapeBase shapeBase;
	private StringCodec context;
    /**
     * The array passed in for id 4110, stored by reference and returned as is by getImageBytes.
     */
    private byte[] imageBytes;

    /**
     * When set, switches on the o:title attribute, whose text comes from titleText.
     */
    private String title = null;
    /**
     * Set by fill type 5 or 10; either one adds the o:fill extension element in writeFill.
     */
    private boolean gradientCenter = false;
    private boolean gradientUnscaled = false;

    private String filled = null;
    private String fillType = null;
    private String fillColor = null;
    private String fillOpacity = null;
    private String fillColor2 = null;
    private String fillOpacity2 = null;
    private String titleText = null;

    private String colors = null;
    private String rotate = null;
    private String recolor = null;
    private String method = null;
    private String angle = null;

    private String aspect = null;
    private String focus = null;
    private String focusPosX = null;
    private String focusPosY = null;
    private String detectMouseClick = null;

    private String originX = null;
    private String originY = null;
    private String positionX = null;
    private String positionY = null;

    /**
     Creates an instance that writes to the specified writer.

     @param writer
     The writer to write to.
    */
    VmlFillWriter(ShapeBase shapeBase, XmlWriter3 writer, StringCodec context)
    {
        this.writer = writer;
        this.shapeBase = shapeBase;
        this.context = context;
    }

    /**
     Records a single fill property.

     @param pid
     The property id.
     @param value
     The property value.
    */

    final void setProperty(int pid, Object value)
    {
        // Every call counts toward depth, including unknown ids and ids that record nothing,
        // unless its case takes the count back; the Integer and Boolean casts need a non-null
        // value of that type, or the cast or unboxing throws.
        depth++;
        switch (pid)
        {
            case 384:
                this.fillType = EnumMappings.formatFillType((Integer) value );
                // Fill type 5 or 10 also sets one of the two gradient flags.
                if ( (Integer) value == 5)
                	this.gradientCenter = true;
                else if ( (Integer) value == 10)
                	this.gradientUnscaled = true;
                break;
            case 385:
                this.fillColor = this.context.getNameOf( (tika.words.internal.ColorValue)value);
                // Fill color is written by writeFilled on the shape element, so it alone does not
                // cause a v:fill element.
                depth--;
                break;
            case 386:
                this.fillOpacity = WordArtFormat.nullableIntString(value);
                break;
            case 387:
                this.fillColor2 = this.context.getNameOf( (tika.words.internal.ColorValue)value);
                break;
            case 388:
                this.fillOpacity2 = WordArtFormat.nullableIntString(value);
                break;
            case 389:
                break;
            case 391:
                this.titleText = (String) value;
                break;
            case 392:
                break;
            case 393:
                break;
            case 394:
                break;
            case 395:
                this.angle = WordArtFormat.nullableIntString(value);
                break;
            case 396:
                this.focus = WordArtFormat.percentString( (Integer) value);
                break;
            case 397:
                this.focusPosX = WordArtFormat.fixedPointString((Integer) value, false);
                break;
            case 398:
                this.focusPosY = WordArtFormat.fixedPointString((Integer) value, false);
                break;
            case 399:
                break;
            case 400:
                break;
            case 401:
                break;
            case 402:
                break;
            case 403:
                break;
            case 404:
                break;
            case 405:
                this.aspect = EnumMappings.formatLimitType( (Integer) value);
                break;
            case 407:
                this.colors = WordArtFormat.padString( ( (BindingPair[]) value), this.context);
                break;
            case 408:
                this.originX = WordArtFormat.nullableIntString(value);
                break;
            case 409:
                this.originY = WordArtFormat.nullableIntString(value);
                break;
            case 410:
                this.positionX = WordArtFormat.nullableIntString(value);
                break;
            case 411:
                this.positionY = WordArtFormat.nullableIntString(value);
                break;
            case 412:
                // Only this exact value gives linear sigma; any other value is recorded as none.
                if ( (Integer) value == 0x4000000B)
                {
                    this.method = "linear sigma";
                }
                else
                {
                    this.method = "none";
                }
                break;
            // Ids 414, 415, 422 and 444 to 446 record nothing and do not count, while other ids
            // that record nothing, such as 389, still count.
            case 414:
                depth--;
                break;
            case 415:
                depth--;
                break;
            case 416:
                break;
            case 418:
                break;
            case 419:
                break;
            case 420:
                break;
            case 422:
                depth--;
                break;
            case 423:
                break;
            case 441:
            	// Only a true value is stored and counted; false leaves the attribute unset and
            	// takes back the count.
            	if ((Boolean) value)
            		this.recolor = WordArtFormat.boolString(value);
            	else
            		depth--;
                break;
            case 442:
            	if ((Boolean) value)
            		this.rotate = WordArtFormat.boolString(value);
            	else
            		depth--;
                break;
            case 443:
               	// Like fill color, filled belongs to the shape element and is not counted.
               	this.filled = WordArtFormat.boolString(value);
               	depth--;
                break;

            case 444:
                depth--;
                break;
            case 445:
            	depth--;
                break;
            case 446:
            	depth--;
                break;
            case 447:
                this.detectMouseClick = WordArtFormat.boolString(value);
                break;
            case 4110:
                this.imageBytes = (byte[]) value;
                break;
            case 4122:
                break;
            default:
                break;
        }
    }

    /**

     Writes the filled and fillcolor attributes of the shape element.

    */

    final void writeFilled()
    {
    	// Shapes of type 20 get no filled attribute; fillcolor is written in both cases.
    	if (this.shapeBase.getShapeType() != 20)
    		this.writer.writeAttribute("filled", this.filled );
    	this.writer.writeAttribute("fillcolor", this.fillColor );
    }



    /**

     Writes the recorded shape fill properties as a v:fill element.

    */

    final void writeFill()
    {
        // A shape given only fill color and filled ends with depth 0, so no v:fill element is
        // written at all.
        if (this.depth <= 0)
        {
        	return;
        }

        this.writer.startElement( "v:fill" );
        this.writer.writeAttribute( this.context.getPrefix( ), this.title );

        // o:title depends on setTitle having been called with a value, while its text comes from
        // property 391.
        if (this.title != null)
        {
        	this.writer.writeAttribute3("o:title", this.titleText );
        }
        this.writer.writeAttribute( "opacity", this.fillOpacity );
        this.writer.writeAttribute( "color2", this.fillColor2 );
        this.writer.writeAttribute( "o:opacity2", this.fillOpacity2 );
        this.writer.writeAttribute( "aspect", this.aspect );
        this.writer.writeAttributePair( "origin", this.originX, this.originY );
        this.writer.writeAttributePair( "position", this.positionX, this.positionY );
        this.writer.writeAttribute( "recolor", this.recolor );
        this.writer.writeAttribute( "rotate", this.rotate );
        this.writer.writeAttribute( "angle", this.angle );
        this.writer.writeAttribute( "colors", this.colors );

        // focussize, with an empty value, goes with focusposition and is written only when at
        // least one focus coordinate was recorded.
        if (this.focusPosX != null || this.focusPosY != null)
        {
            this.writer.writeAttributePair( "focusposition", this.focusPosX, this.focusPosY );
            this.writer.writeAttribute3( "focussize", "" );
        }

        this.writer.writeAttribute( "method", this.method );
        this.writer.writeAttribute( "focus", this.focus );
        this.writer.writeAttribute( "type", this.fillType );
        this.writer.writeAttribute( "o:detectmouseclick", this.detectMouseClick );

        // Adds an o:fill child with v:ext view and type gradientCenter or gradientUnscaled;
        // gradientCenter is chosen if both flags were set.
        if (this.gradientCenter || this.gradientUnscaled)
        {
        	this.writer.writeElementAttributes(
             "o:fill", "v:ext", "view", "type", this.gradientCenter ? "gradientCenter" : "gradientUnscaled");
        }

        // Closes v:fill after the optional o:fill child, so that child nests inside it.
        this.writer.endElement( );
    }

    final byte[] getImageBytes()
    {
        return this.imageBytes;
    }

    /**
     * Must be called before writeFill to affect whether o:title is written.
     */
    final void setTitle(String value)
    {
    	this.title = value;
    }
}
