package legacy;

import base.BaseAnnotation;

/**
 * Adds no members; exists only as a deprecated subtype of BaseAnnotation.
 */
@Deprecated
public class LegacyAnnotation extends BaseAnnotation {
}
