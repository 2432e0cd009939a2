/*
 * A dynamic proxy GL10 that records each call as its method name followed by its arguments, in
 * call order, and returns 0 from int methods and null from all others. Tests filter the record by
 * name with named and read vertex data back with vertices.
 */
package app.atlas;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 for the tests that records every call; glGenTextures hands out ids 1, 2, 3 ... */
public class RecordingGl implements InvocationHandler {
    public final List<Object[]> calls = new ArrayList<Object[]>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int nextId;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("glGenTextures")) {
            ((int[]) args[1])[(Integer) args[2]] = ++nextId;
        }
        Object[] call = new Object[args == null ? 1 : args.length + 1];
        call[0] = method.getName();
        if (args != null) System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        // Only int and void methods work: a null returned for another primitive type fails on
        // unboxing.
        return method.getReturnType() == int.class ? 0 : null;
    }

    public List<Object[]> named(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls) if (call[0].equals(name)) found.add(call);
        return found;
    }

    /** The x, y pairs handed to the i-th glVertexPointer call. */
    public short[] vertices(int i) {
        // Element 4 is glVertexPointer's buffer argument; duplicate shares its contents but not
        // its position, so rewinding and reading the copy leaves the recorded buffer untouched.
        ShortBuffer buffer = ((ShortBuffer) named("glVertexPointer").get(i)[4]).duplicate();
        buffer.position(0);
        short[] out = new short[buffer.remaining()];
        buffer.get(out);
        return out;
    }
}
