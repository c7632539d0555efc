// Stand-in for the GetSocial SDK's action (im.getsocial.sdk.actions.Action): a type and data for
// the receiving app, attached to a notification.
package im.getsocial.sdk.actions;

import java.util.HashMap;
import java.util.Map;

public final class Action {

    private final String type;
    private final Map<String, String> data;

    private Action(String type, Map<String, String> data) {
        this.type = type;
        this.data = data;
    }

    public static Builder builder(String type) {
        return new Builder(type);
    }

    public static final class Builder {

        private final String type;
        private final Map<String, String> data = new HashMap<>();

        private Builder(String type) {
            this.type = type;
        }

        public Builder addActionData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Action build() {
            return new Action(type, new HashMap<>(data));
        }
    }
}
