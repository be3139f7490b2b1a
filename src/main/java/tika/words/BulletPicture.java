package tika.words;

/** Used for the single case of the image bullet in a list level.
*/
final class BulletPicture extends ShapePicture
{
    /**
     * Uses the floating constructor without an inline blip.
     */
    public BulletPicture(RtfReaderContext context)
    {
        super(context, new Shape(context.getDocument(), 75));
    }

    @Override
    final void finish() throws Exception
    {
        // Do nothing if this shape is for some reason not a picture at all.
        if (getDestination().getType() == 103)
        {
            // Make the shape inline.
            super.getShape().setWrapType(0);

            // Put the shape as the picture bullet in the document lists.
            getDocument().getLists().addPictureBullet(super.getShape());
        }

        // Runs after the bullet is registered, so nested picts still skip sizing here.
        super.finish();
    }
}
