/*
 * Runnable type implemented by AnswersTab and ScholarsTab, whose run starts loading their list.
 */
package app.contract;

public interface Refreshable extends Runnable {
}
