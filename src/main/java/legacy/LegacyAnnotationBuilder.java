package legacy;

import builder.BaseAnnotationBuilder;

/**
 * Adds no members; exists only as a deprecated subtype of BaseAnnotationBuilder.
 */
@Deprecated
public class LegacyAnnotationBuilder extends BaseAnnotationBuilder {
}
