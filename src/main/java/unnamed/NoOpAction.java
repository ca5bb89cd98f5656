/*
 * Action whose execute does nothing; the manager argument is ignored.
 */
package unnamed;

public final class NoOpAction implements Action
{

    public NoOpAction(AccountManager manager)
    {
    }

    public final void execute()
    {
    }
}
