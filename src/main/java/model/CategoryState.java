package model;

/** A recommended-trails category's next page and its state (the size of its last page; the query's limit: load again). */
public record CategoryState(int page, int state) {
}
