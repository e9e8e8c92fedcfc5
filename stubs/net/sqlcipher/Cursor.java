// Stand-in for SQLCipher for Android (net.sqlcipher), whose native code is Android-only:
// the cursor type its queries return.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
