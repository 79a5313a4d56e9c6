/*
 * Adapts an InputResource to Closeable, so closing this object closes the wrapped resource.
 */
package unnamed;

import java.io.Closeable;

/**
 * 资源关闭类
 */
public class ResourceCloser implements Closeable {
	private InputResource _is;
	
	public ResourceCloser(InputResource is){
		_is = is;
	}
	
	@Override
	public void close(){
		// A null resource from the constructor makes this throw NullPointerException.
		_is.close();
	}
	
}
