package backend;

/** Backend stand-in: a logical error, answered with HTTP 200 and header.state "0001". */
class Fail extends RuntimeException {
    Fail(String msg) {
        super(msg);
    }
}
