/* Stand-in for android.arch.lifecycle:viewmodel (not served): gives the store's model of a class, made once by the factory. */
package android.arch.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        ViewModel model = store.models.get(modelClass.getName());
        if (!modelClass.isInstance(model)) {
            model = factory.create(modelClass);
            store.models.put(modelClass.getName(), model);
        }
        return (T) model;
    }
}
