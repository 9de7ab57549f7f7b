package com.pelvimex.mobilemanager.contacts;

import android.content.Context;

import com.pelvimex.mobilemanager.JNIFunction.DrJniFunction;
import com.pelvimex.mobilemanager.codec.DeviceUtils;
import com.pelvimex.mobilemanager.servers.androidService;
import com.pelvimex.mobilemanager.ui.MainActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The controller the PC sessions use. A command line is the name of the called method, then its
 * arguments separated by single spaces: int and long in decimal, byte[] as hex, and text as hex,
 * decoded for the screens' texts and passed on as it is to the other parts. A Context argument is
 * the context kept here. The reply is the return value (byte[] as hex, null as an empty line), 0
 * for a void call, and ERROR for an unknown command or an argument that does not parse.
 */
public final class SystemInfo
{
	private static final Class<?>[] PARTS = { MainActivity.class, MusicLibrary.class,
			PackageSizeScanner.class, DrJniFunction.class };

	private final Context context;

	public SystemInfo(Context context) {
		this.context = context;
	}

	public String handle(String line) {
		String[] words = line.trim().split(" ");
		for (Class<?> part : PARTS) {
			for (Method method : part.getDeclaredMethods()) {
				if (!Modifier.isPublic(method.getModifiers()) || !method.getName().equals(words[0])) {
					continue;
				}
				try {
					Class<?>[] types = method.getParameterTypes();
					Object[] args = new Object[types.length];
					int next = 1;
					for (int i = 0; i < types.length; i++) {
						if (types[i] == Context.class) {
							args[i] = context;
						} else if (types[i] == int.class) {
							args[i] = Integer.parseInt(words[next++]);
						} else if (types[i] == long.class) {
							args[i] = Long.parseLong(words[next++]);
						} else if (types[i] == byte[].class) {
							args[i] = DeviceUtils.fromHex(words[next++]);
						} else if (types[i] == String.class) {
							args[i] = part == MainActivity.class ? DeviceUtils.hexToString(words[next++]) : words[next++];
						} else {
							return "ERROR";
						}
					}
					if (next != words.length) {
						return "ERROR";
					}
					Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : androidService.mainActivity, args);
					if (method.getReturnType() == void.class) {
						return "0";
					}
					if (result instanceof byte[]) {
						return DeviceUtils.toHex((byte[]) result);
					}
					return result == null ? "" : String.valueOf(result);
				} catch (Throwable e) {
					return "ERROR";
				}
			}
		}
		return "ERROR";
	}
}
