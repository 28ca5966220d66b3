package com.telnetro.readingsystem.base

import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior

/**
 * A [Publication] represents a publication with both metadata and [SpineItems][SpineItem].
 */
public interface Publication {
    /**
     * The publication metadata.
     */
    public val metadata: PublicationMetadata

    /**
     * The page progression direction of the publication.
     */
    public val pageProgressionDirection: PageProgressionDirection

    /**
     * The flow mode preferred by the publication.
     */
    public val preferredFlowMode: FlowMode

    /**
     * The orientation preferred by the publication.
     */
    public val preferredOrientation: Orientation

    /**
     * The synthetic spread behavior preferred by the publication.
     */
    public val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior

    /**
     * The default layout of the publication.
     */
    public val defaultLayout: DefaultLayout

    /**
     * List of all the [SpineItem]s in the publication.
     */
    public val spine: List<SpineItem>
}
