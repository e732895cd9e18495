package app.bridge;

public final class ErrorListenerAdapter implements z2.m_2 {

    public final ResultCallback handler;
    public final int errorKind;
    public ErrorListenerAdapter(ResultCallback handler, int errorKind) {
        this.errorKind = errorKind;
        this.handler = handler;
    }

    @Override
    public final void k(z2.o_2 error) {

        switch (errorKind){

            case 0:

            default:

                String m = "" + error.getMessage();
                handler.onError(-9, m);
                break;
        }
    }
}
