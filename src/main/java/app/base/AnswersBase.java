package app.base;

import b.q.f_2;

/**
 * Declares no members; all behavior comes from the base type it extends.
 */
public class AnswersBase extends f_2 {
}
