package tika.words;

import java.net.URLEncoder;

import tika.words.internal.Bitmap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas;
import tika.words.internal.ColorValue;
import tika.words.internal.DataStream;
import tika.words.internal.ExtensionList;
import tika.words.internal.FontSources;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.UrlBuilder;

/**
 * Builds a shape that embeds an online video, using the site's oEmbed response for the html field
 * and the thumbnail.
 */
final class EmbedShapeBuilder {
	/**
	Initializes a new instance of this class.

	@param builder The builder to be used to insert the video.
	*/
	EmbedShapeBuilder(DocumentBuilder builder) {
		this.builder = builder;
	}

	private DocumentBuilder builder;
	
	/**
	Embeds a video from an online video site as a shape.

	@param videoUrl The url of a video on an online video site.
	@return The shape that was inserted.
	The thumbnail image is taken from the video site's oEmbed response.
	*/
	final Shape embedVideo(String videoUrl, int horzIdx, double horzDis, int vertIdx, double vertDis, 
		double widthPercent, double heightPercent, int dockStyle) throws Exception {		   
		// Empty strings mean "not found"; each stays empty if the host is unknown, the request
		// fails or the response lacks that field.
		String videoPageProvider = "";
	    String thumbUrl = "";
		String title = "";
	    byte[] thumbData = null;
	
		UrlBuilder urlBuilder = new UrlBuilder(videoUrl);
		String host = urlBuilder.getHost();
	
		// Only hosts registered in oembedEndpoints get a provider; any other host goes to the
		// warning branch and gets no title or thumbnail.
		if (oembedEndpoints.containsKey(host))
		{
			videoPageProvider = oembedEndpoints.get(host);
		}
	
		if (StringUtil.hasValue(videoPageProvider))
		{
			DataStream oembedSource = null;
			try
			{		
				// The video URL is URL-encoded so its own query string does not merge into the
				// endpoint's parameters; the 640x390 size hint matches the ChartSpec size in
				// buildShapeXml.
				String oembedUrl = MessageFormatter.format(videoPageProvider + "?url={0}&format=xml&maxwidth={1}&maxheight={2}", 
					new Object[]{URLEncoder.encode(videoUrl, "UTF-8"), Double.valueOf(640.0), Double.valueOf(390.0)});
	
				// Any failure here is reported as a warning and leaves oembedSource null, so
				// embedding still goes on without oEmbed data.
				oembedSource = FontSources.openUrl(oembedUrl);
			}
			catch (Exception ex)
			{
				// Report network and other errors as a warning.
				NodeUtils.warn(builder.getDocument().getWarningCallback(), 16777216, 0, ex.getMessage());
			}
	
			if (oembedSource != null)
			{				
				XmlReader reader = new XmlReader(oembedSource);

				while (reader.readChild("oembed"))
				{									
					// The case numbers follow the name order in oembedFields; any other element
					// name falls to default and is skipped.
					switch (oembedFields.indexOf(reader.getLocalName()))
					{												
						case 0: // html
							// The html field is what gets stored as the title.
							title = reader.readElementString();
							break;
						case 1: // thumbnail_url
							thumbUrl = reader.readElementString();
							break;
						default:
							reader.skip();
							break;
					}
				}
				oembedSource.close();
			}
		}
		else
		{
			// Warn about unknown sites.
			NodeUtils.warn(builder.getDocument().getWarningCallback(), 16777216, 0, 
				MessageFormatter.format("Video from {0} can not be embedded. Please contact us through the Aspose.Words support forum: https://www.aspose.com/community/forums/default.aspx.", host));
		}
	
		// Download the thumbnail image if the site returned one.
		if (StringUtil.hasValue(thumbUrl))
			thumbData = NodeUtils.loadImageData(thumbUrl, (DocumentBase)builder.getDocument());
	
		// When no thumbnail was found, thumbData is still null here and buildShapeXml substitutes
		// a placeholder image.
		return insertShape(videoUrl, title, thumbData, horzIdx, horzDis, vertIdx, vertDis, widthPercent, heightPercent, dockStyle);

		
	}
		
	final Shape insertShape(String url, String title,  byte[] imageData, 
		int horzIdx, double horzDis, int vertIdx, double vertDis, double widthPercent, double heightPercent, int dockStyle) throws Exception
	{
	    // Set the compatibility options for the target Word version.
	    builder.getDocument().getCompatibilityOptions().optimizeFor(5);
	
		CompatibilitySettings.apply(builder.getDocument());
		            
	    Shape shape = new Shape(builder.getDocument(), (byte) 0);
	    shape.zzZ(builder.zzZyD());
	
	    shape.setRelativeHorizontalPosition(horzIdx);
	    shape.setRelativeVerticalPosition(vertIdx);
	
	    shape.setLeft(horzDis);
	    shape.setTop(vertDis);
	
	    shape.setWrapType(dockStyle);
	
	    shape.zzEK(75);
	    shape.setShapeAttr(898, url);
	    shape.zzU(buildShapeXml(title, imageData, builder.getDocument().zzZyU()));		


	    shape.zzn(widthPercent, heightPercent);
	
	    builder.insertNode(shape);
	
	    return shape;
	}
	
	/**
	 * Adds the rectangle geometry, then the image data carrying the video extension, then the
	 * non-visual properties with the given shape id.
	 */
	private static StringTable buildShapeXml(String title, byte[] thumbData, int shapeId) throws Exception
	{
		StringTable xml = new StringTable();
	
		xml.add(GeometryParser.parsePreset("rect"));
	
	    DecorationFormat xmlData = new DecorationFormat();
	    xmlData.getImageData().setExtensions(new ExtensionList<>());
	
		// This GUID is also the key for the extension entry added below; the two strings must stay
		// identical.
		ElementProperties extensionData = new ElementProperties("{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", null);
	    // The 640x390 size matches the size hint sent in the oEmbed request.
	    extensionData.setGlow(new ChartSpec(title, 640.0, 390.0));
	
	    xmlData.getImageData().getExtensions().add("{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}", extensionData);
	
	    // Ensures the image data is never null.
	    if (thumbData == null)
	    {
	        thumbData = createPlaceholderImage();
	    }
	
	    xmlData.getImageData().setImageBytes(thumbData);
	    xml.add(xmlData);
	
	    SlotKind3 nonVisualProps = new SlotKind3();	
	    nonVisualProps.setDrawingProps(new DrawingProps(shapeId, ""));    	
	
	    nonVisualProps.setFillType(new FillType3());  					   
	
	    xml.add(nonVisualProps);	
		          	
	    return xml;
	}
	
	/** Creates a placeholder image to be used as a thumbnail in the user data block. */
	private static byte[] createPlaceholderImage() throws Exception
	{
		// A 10x10 bitmap filled edge to edge; the finally blocks release the canvas, stream and
		// bitmap even if saving throws.
		Bitmap image = new Bitmap(10, 10);
		try
		{
			Canvas canvas = new Canvas(image);
			try
			{
				canvas.fillRectangle(ColorValue.FILL_COLOR, 0.0F, 0.0F, 10.0F, 10.0F);
			}
			finally
			{
				canvas.dispose();
			}
	
			ByteBuffer2 stream = new ByteBuffer2();
			try
			{
				image.save(stream, 6);
				return stream.toByteArray();
			}
			finally
			{
				stream.close();
			}
		}
		finally
		{
			image.dispose();
		}
	}
	
	// oEmbed endpoints by video host.
	private static ExtensionList<String> oembedEndpoints;
	
	static
	{
		oembedEndpoints = new ExtensionList<String>();
		// Support for most common online video sites.
		oembedEndpoints.add("youtube.com", "https://www.youtube.com/oembed");
		oembedEndpoints.add("www.youtube.com", "https://www.youtube.com/oembed");
		oembedEndpoints.add("youtu.be", "https://www.youtube.com/oembed");
		oembedEndpoints.add("vimeo.com", "https://vimeo.com/api/oembed.xml");
	}
	
	// Datafields of interest in oembed response message.
	private static final KeywordTable oembedFields = new KeywordTable("html", "thumbnail_url");	
}
