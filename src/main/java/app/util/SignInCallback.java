/*
 * Empty interface; SignInDialog casts the object passed as it to BaseActivity.
 */
package app.util;

public interface SignInCallback
{
}
