package androidx.lifecycle.viewmodel.savedstate;

// 资源 id 类
public final class R {
    private R() {
    }

    public static final class id {
        public static int view_tree_saved_state_registry_owner = 0x7f0800f6;
        public static int view_tree_view_model_store_owner = 0x7f0800f7;

        private id() {
        }
    }
}
