/* Stand-in for android.arch.lifecycle:viewmodel (not served), as support-fragment 28 calls it. */
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
