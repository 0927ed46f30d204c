package backend;

/** Backend stand-in: one endpoint; the returned value becomes "data" of the envelope. */
interface Route {
    Object handle(Req r) throws Exception;
}
