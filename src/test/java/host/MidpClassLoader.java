package host;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * Robolectric's sandbox leaves every javax.* class to the JVM's own class loader, where Android's
 * classes are not Robolectric's. The MIDP layer (javax.microedition.*, except Android's own
 * khronos classes) is built on Android, so this loader, named in
 * META-INF/services/org.robolectric.internal.AndroidSandbox$SdkSandboxClassLoader, loads it inside
 * the sandbox.
 */
public class MidpClassLoader extends AndroidSandbox.SdkSandboxClassLoader
{
  @Inject
  public MidpClassLoader(InstrumentationConfiguration config, @Named("runtimeSdk") Sdk runtimeSdk,
      ClassInstrumentor classInstrumentor)
  {
    super(config, runtimeSdk, classInstrumentor);
  }

  @Override
  public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    if (!name.startsWith("javax.microedition.") || name.startsWith("javax.microedition.khronos."))
    {
      return super.loadClass(name, resolve);
    }
    synchronized (getClassLoadingLock(name))
    {
      Class<?> c = findLoadedClass(name);
      return c != null ? c : findClass(name);
    }
  }
}
