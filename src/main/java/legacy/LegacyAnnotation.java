package legacy;

import annotation.Annotation;

/**
 * Adds no members; exists only as a deprecated subtype of Annotation.
 */
@Deprecated
public class LegacyAnnotation extends Annotation {
}
