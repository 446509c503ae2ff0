/*
 * Factory whose create returns a new, empty ArrayList on each call.
 */
package app.pool;

import java.util.ArrayList;

class ArrayListFactory implements ObjectFactory {
    @Override
    public Object create() {
        return new ArrayList<Object>();
    }

}
