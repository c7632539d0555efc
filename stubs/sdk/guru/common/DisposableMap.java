// Stand-in for the chat SDK's DisposableMap (sdk.guru.common.DisposableMap). The project only
// constructs one and never adds to it, so it holds nothing.
package sdk.guru.common;

public class DisposableMap {
}
