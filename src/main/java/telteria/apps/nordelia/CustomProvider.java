/*
 * Extends the AndroidX FileProvider and adds no fields, methods or overrides.
 */
package telteria.apps.nordelia;

import androidx.core.content.FileProvider;

public class CustomProvider extends FileProvider {
}
