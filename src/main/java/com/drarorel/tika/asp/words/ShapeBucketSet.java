package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collection;

/// <summary>
/// This class is a base class for shape structure handlers.
/// </summary>
abstract class ShapeBucketSet
{
    /// <summary>
    /// Count of buckets of the handler.
    /// </summary>
    private static int bucketCount = 4;

    /// <summary>
    /// Collection of buckets of the handler.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.ShapeNode[]buckets = new com.drarorel.tika.asp.words.internal.ShapeNode[bucketCount];

    /// <summary>
    /// Collection of definitions of the buckets of the handler.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.ValueNode3[] bucketDefs;

    /// <summary>
    /// Protected constructor for create an instance of the class.
    /// </summary>
    protected ShapeBucketSet()
    {
        // Runs in the base constructor, so bucket definitions exist before any subclass code can
        // request a bucket.
        initBucketDefs();
    }

    /// <summary>
    /// This method collects all created buckets of the handler into a collection.
    /// </summary>
    /// <returns>Collection of the buckets of the handler.</returns>
    final Collection<com.drarorel.tika.asp.words.internal.ShapeNode> collectBuckets()
    {
        // Only buckets a handler actually requested are returned, always in index order 0 to 3; if
        // none was requested the list is empty.
        ArrayList<com.drarorel.tika.asp.words.internal.ShapeNode> shapes = new ArrayList<com.drarorel.tika.asp.words.internal.ShapeNode>();


        if (this.buckets[0] != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shapes, this.buckets[0]);

        if (this.buckets[1] != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shapes, this.buckets[1]);

        if (this.buckets[2] != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shapes, this.buckets[2]);

        if (this.buckets[3] != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(shapes, this.buckets[3]);

        return shapes;
    }

    /// <summary>
    /// Handles a line record.
    /// </summary>
    /// <param name="level">Number of shape nodes visited before.</param>
    /// <param name="line">Line to interpret.</param>
    void handleSimpleRecord(int level, com.drarorel.tika.asp.words.internal.LinePath line) {
    }

    /// <summary>
    /// Handles a curve segment record.
    /// </summary>
    /// <param name="level">Number of shape nodes visited before.</param>
    /// <param name="cubicCurve">Curve to interpret.</param>
    /// <param name="numberOfSegments">Number of segments to interpret.</param>
    void handleRecordWithCount(int level, com.drarorel.tika.asp.words.internal.CurveSegment cubicCurve, int numberOfSegments) {
    }

    /// <summary>
    /// Initializer of the bucket definitions collection.
    /// </summary>
    private void initBucketDefs()
    {
        this.bucketDefs = new com.drarorel.tika.asp.words.internal.ValueNode3[bucketCount];

        // Each bucket's definition is fixed by its index: 0 and 1 use PRIMARY, 2 and 3 SECONDARY,
        // each pair with 0x66 first and 0x33 second.
        this.bucketDefs[0] = new com.drarorel.tika.asp.words.internal.ValueNode3(new com.drarorel.tika.asp.words.internal.Color2(0x66, com.drarorel.tika.asp.words.internal.Color2.BLACK));
        this.bucketDefs[1] = new com.drarorel.tika.asp.words.internal.ValueNode3(new com.drarorel.tika.asp.words.internal.Color2(0x33, com.drarorel.tika.asp.words.internal.Color2.BLACK));
        this.bucketDefs[2] = new com.drarorel.tika.asp.words.internal.ValueNode3(new com.drarorel.tika.asp.words.internal.Color2(0x66, com.drarorel.tika.asp.words.internal.Color2.WHITE));
        this.bucketDefs[3] = new com.drarorel.tika.asp.words.internal.ValueNode3(new com.drarorel.tika.asp.words.internal.Color2(0x33, com.drarorel.tika.asp.words.internal.Color2.WHITE));
    }

    /// <summary>
    /// This method gets bucket with a specified index from buckets collection.
    /// </summary>
    /// <param name="index">Index of bucket to return.</param>
    /// <returns>Bucket with specified index.</returns>
    private com.drarorel.tika.asp.words.internal.ShapeNode getBucket(int index) {
        // Buckets are created on first request, so unused ones stay null and collectBuckets leaves
        // them out. index must be 0 to 3, or the array access throws.
        if (this.buckets[index] == null)
            createBucket(index);

        return this.buckets[index];
    }

    /// <summary>
    /// Creates a bucket from definitions with specified index.
    /// </summary>
    /// <param name="index">Index of bucket to create.</param>
    private void createBucket(int index) {
        com.drarorel.tika.asp.words.internal.ShapeNode bucket = new com.drarorel.tika.asp.words.internal.ShapeNode();
        bucket.setFill(this.bucketDefs[index]);

        // Each new bucket starts with exactly one empty subpath in its path.
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(bucket.getGeometry().getSubpaths(), new com.drarorel.tika.asp.words.internal.Subpath());

        this.buckets[index] = bucket;
    }

    /// <summary>
    /// Gets the first bucket of the handler.
    /// </summary>
    /// <returns>First bucket of the handler.</returns>
    protected final com.drarorel.tika.asp.words.internal.ShapeNode getFirstBucket() {
        return getBucket(0);
    }

    /// <summary>
    /// Gets the second bucket of the handler.
    /// </summary>
    /// <returns>Second bucket of the handler.</returns>
    protected final com.drarorel.tika.asp.words.internal.ShapeNode getSecondBucket() {
        return getBucket(1);
    }

    /// <summary>
    /// Gets the third bucket of the handler.
    /// </summary>
    /// <returns>Third bucket of the handler.</returns>
    protected final com.drarorel.tika.asp.words.internal.ShapeNode getThirdBucket() {
        return getBucket(2);
    }

    /// <summary>
    /// Gets the fourth bucket of the handler.
    /// </summary>
    /// <returns>Fourth bucket of the handler.</returns>
    protected final com.drarorel.tika.asp.words.internal.ShapeNode getFourthBucket() {
        return getBucket(3);
    }
}
