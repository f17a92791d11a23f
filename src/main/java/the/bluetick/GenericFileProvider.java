/*
 * Declares an empty FileProvider subclass, giving the provider its own class.
 */
package the.bluetick;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
