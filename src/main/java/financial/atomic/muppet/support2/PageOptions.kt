package financial.atomic.muppet.support2

/**
 * Common settings for a page; none is defined yet.
 */
class PageOptions
