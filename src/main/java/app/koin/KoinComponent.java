/*
 * Interface for objects exposing a KoinContainer; KoinHolder.globalKoin ignores its argument
 * entirely.
 */
package app.koin;

import Z2.a_2;

public interface KoinComponent {
    KoinContainer getKoin();

    abstract class KoinHolder {
        public static KoinContainer globalKoin(KoinComponent _this) {
            return a_2.a().d();
        }
    }
}
