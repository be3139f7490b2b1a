/*
 * Turns a parsed DrawingObject into geometry paths on a ShapeElement, either filling a given
 * element or building a new one with canvas geometry and a fill. Both entry points share
 * emitSegments, which offsets the context by the path size and splits the drawn items into
 * separate GeometryPaths. The path's sequence value decides whether a fill is made and which shade
 * or tint it gets.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FillStyle;
import tika.words.internal.GeometryPath;
import tika.words.internal.ShapeElement;

final class PathRenderer {


    private DrawingObject path;
	
    private PathRenderer(DrawingObject newPath) {
		path = newPath;
    }

	static void render( DrawingObject newPath, ShapeElement graphic, DrawingContext dc)  {
		PathRenderer processor = new PathRenderer(newPath);
		processor.renderPath( graphic, dc);
	}

	static ShapeElement createRender( DrawingObject newPath, DrawingContext dc) throws Exception  {
		PathRenderer processor = new PathRenderer(newPath);
		return processor.buildRender(dc);
	}

	private void renderPath(ShapeElement geometry, DrawingContext graphicsData) {
		int coverage = path.getSequence();
		
		// Sequence 4 means no segments are drawn into the supplied element.
		if (coverage == 4)
			return;

		emitSegments(graphicsData, geometry);		

	}

	private ShapeElement buildRender(DrawingContext dc) throws Exception {
		int sv = path.getSequence();
		
		// An invisible path with sequence 4 yields neither geometry nor fill, so nothing is built.
		if (!path.isVisible() && sv == 4)
			return null;

		try {
			ShapeElement geometry;			
			geometry = new ShapeElement();

			emitSegments(dc, geometry);

			if( path.isVisible() )
				geometry.setGeometry( dc.getCanvas() );

			geometry.setFill(renderShape( dc, geometry));

			// A fill that resolves to empty is dropped when geometry exists, leaving geometry
			// only. Without geometry, the fill is kept as it is.
			if (geometry.getGeometry() != null)
				if (geometry.getFill() != null)
					if (geometry.getFill().isEmpty())
						geometry.setFill((FillStyle)null);

			if( geometry.getGeometry() == null && geometry.getFill() == null)
				geometry = null;
				
			return geometry;

		} catch (Exception e) {
			
			new StringBuilder("DmlPath.Render() Exception:").append(e.getMessage());
			return null;
		}
	}

	// Splits the drawn items into separate paths at each close and at each move after drawn points.
	private void emitSegments(DrawingContext dc, ShapeElement report) {

			dc.setOffset( path.getWidth(), path.getHeight() );
		GeometryPath path2 = null;
			for (Drawable st : path.getItems()) {
				if (path2 == null) {
					path2 = new GeometryPath();
				}

				// Each item is drawn before the split test, so a close or move that ends a path
				// belongs to that path, and the next item starts a new one.
				st.draw(dc, path2);

			boolean add = false;
			
			if (st instanceof CloseElement)
			add = true;
			
			if( st instanceof MoveToPath ) {
			if( path2.getCount() > 0 )
			add = true;
			}
			
			if( add ) {
				addSegments(report, path2);
		path2 = null;
			}
				
			}

		if (path2 != null)
			addSegments(report, path2);

	}

	private ContextNode createRenderer() {
		int coverage = path.getSequence();
        // Sequences 0 to 3 map to fixed shade or tint amounts, 4 and 5 give no modifier, and any
        // other value throws.
        switch (coverage) {
		case 4:
		case 5:
			return null;

            case 0:
                return new ShadeModifier(0.4);
            case 1:
                return new ShadeModifier(0.6);
            case 2:
                return new TintTransform(0.6);
            case 3:
                return new TintTransform(0.8);
			default:
				throw new IllegalArgumentException();
		}
	}

	private FillStyle renderShape( DrawingContext o, ShapeElement shape) throws Exception {

		if (path.getSequence() == 4)
			return null;

		FillStyle state = o.createState(createRenderer(), shape);

		return state;
	}

	private static void addSegments( ShapeElement pair, GeometryPath collection) {
		if (collection.getCount() > 0) {
			CollectionUtil.add(pair.getTransform().getPaths(), collection);
			}
	}
}
