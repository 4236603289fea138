/*
 * Stand-in for the Minecraft server: what CraftBukkit would implement (the Server, players, the
 * world and its blocks, inventories, the item factory and item meta), built with Mockito over real
 * state. Bukkit's own plugin manager, command map, event bus and permissions do the rest.
 */
package stubs;

import static org.mockito.Mockito.RETURNS_DEFAULTS;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.mockito.MockMakers;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/** One server run: a plugin jar loaded from {@code <folder>/plugins/} and the players acting on it. */
public class StubServer {

	// Bukkit.setServer takes one server per JVM, so the mock is made once and answers for the
	// run that started last.
	private static Server server;
	private static World world;
	private static ItemFactory factory;
	private static BukkitScheduler scheduler;
	private static ConsoleCommandSender console;
	private static StubServer current;

	public final Plugin plugin;
	private final SimpleCommandMap commands;
	private final SimplePluginManager plugins;
	private final SimpleServicesManager services = new SimpleServicesManager();
	private final StandardMessenger messenger = new StandardMessenger();
	private final Map<String, Person> players = new HashMap<>();
	private final Consumer<String> out;

	/**
	 * Copies the jar into {@code <folder>/plugins/}, loads it as a server does, then enables it. A
	 * run still going is stopped first: event handlers are shared by the whole JVM.
	 */
	public StubServer(File folder, File jar, Consumer<String> out) throws Exception {
		this.out = out;
		if (current != null) {
			current.plugins.disablePlugins();
		}
		current = this;
		if (server == null) {
			factory = fake(ItemFactory.class, i -> switch (i.getMethod().getName()) {
				// getItemMeta gives a new blank meta for every material but AIR (null), and
				// isApplicable accepts any meta, unlike Bukkit's factory, which picks a meta type
				// to suit each material.
				case "getItemMeta" -> i.getArgument(0) == Material.AIR ? null : new Meta().meta;
				case "isApplicable" -> true;
				case "asMetaFor" -> i.getArgument(0);
				default -> RETURNS_DEFAULTS.answer(i);
			});
			world = fake(World.class, i -> i.getMethod().getName().equals("getName") ? "world" : RETURNS_DEFAULTS.answer(i));
			// Every scheduling call here does nothing and gives null or zero, so no scheduled task
			// ever runs, unlike Bukkit's scheduler.
			scheduler = fake(BukkitScheduler.class, RETURNS_DEFAULTS);
			console = fake(ConsoleCommandSender.class, i -> switch (i.getMethod().getName()) {
				case "sendMessage" -> current.say("console", i.getArguments());
				case "getName" -> "CONSOLE";
				case "isOp", "hasPermission" -> true;
				default -> RETURNS_DEFAULTS.answer(i);
			});
			server = fake(Server.class, StubServer::serve);
			Bukkit.setServer(server);
		}
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		File copy = new File(plugins, jar.getName());
		Files.copy(jar.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		commands = new SimpleCommandMap(server);
		this.plugins = new SimplePluginManager(server, commands);
		this.plugins.registerInterface(JavaPluginLoader.class);
		plugin = this.plugins.loadPlugin(copy);
		plugin.onLoad();
		this.plugins.enablePlugin(plugin);
	}

	private static Object serve(InvocationOnMock i) throws Throwable {
		Object[] a = i.getArguments();
		return switch (i.getMethod().getName()) {
			case "getPluginManager" -> current.plugins;
			case "getLogger" -> Logger.getLogger("Minecraft");
			case "getName" -> "Stand-in";
			case "getVersion", "getBukkitVersion" -> "1.8.8-R0.1-SNAPSHOT";
			case "getItemFactory" -> factory;
			// Every inventory made here reports CHEST as its type, and only the form taking
			// holder, size and title is served.
			case "createInventory" -> new Box(Inventory.class, InventoryType.CHEST, (int) a[1], (String) a[2], null).inventory;
			case "getWorld" -> "world".equals(a[0]) ? world : null;
			case "getScheduler" -> scheduler;
			case "getServicesManager" -> current.services;
			case "getMessenger" -> current.messenger;
			case "getConsoleSender" -> console;
			default -> RETURNS_DEFAULTS.answer(i);
		};
	}

	static <T> T fake(Class<T> type, Answer<?> answer) {
		return Mockito.mock(type, Mockito.withSettings().mockMaker(MockMakers.SUBCLASS).stubOnly().defaultAnswer(answer));
	}

	/** The player of that name, made on first mention. */
	public Player player(String name) {
		return players.computeIfAbsent(name, Person::new).player;
	}

	/**
	 * Runs one line of the console host: a player's command or action, a console command or
	 * {@code stop}. Returns false once stopped.
	 */
	public boolean act(String line) {
		String[] t = line.trim().split("\\s+");
		try {
			if (t[0].isEmpty()) {
				return true;
			} else if (t[0].equals("stop")) {
				plugins.disablePlugin(plugin);
				return false;
			} else if (t[0].startsWith("/")) {
				dispatch(console, line.trim());
				return true;
			}
			Person p = players.computeIfAbsent(t[0], Person::new);
			if (t[1].startsWith("/")) {
				dispatch(p.player, line.trim().substring(t[0].length()).trim());
				return true;
			}
			switch (t[1] + " " + t.length) {
				case "op 2" -> p.player.setOp(true);
				case "perm 3" -> p.perms.addAttachment(plugin, t[2], true);
				case "gamemode 3" -> p.mode = GameMode.valueOf(t[2].toUpperCase());
				case "goto 4" -> {
					p.x = Integer.parseInt(t[2]);
					p.z = Integer.parseInt(t[3]);
				}
				case "fly 2" -> {
					// As a server does: the event first, then flight unless a listener cancelled it.
					if (!fire(new PlayerToggleFlightEvent(p.player, true)).isCancelled()) {
						p.player.setFlying(true);
					}
				}
				case "hit 3" -> report("hit", fire(new EntityDamageByEntityEvent(p.player, player(t[2]), DamageCause.ENTITY_ATTACK, 1.0)));
				case "left 4", "right 4" -> {
					Location at = new Location(world, Integer.parseInt(t[2]), 64, Integer.parseInt(t[3]));
					Block block = fake(Block.class, i -> i.getMethod().getName().equals("getLocation") ? at.clone() : RETURNS_DEFAULTS.answer(i));
					Action action = t[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
					report(t[1], fire(new PlayerInteractEvent(p.player, action, p.inventory.items[p.inventory.held], block, BlockFace.UP)));
				}
				case "hold 3" -> p.inventory.held = slot(t[2], 9);
				case "click 3" -> report("click", fire(new InventoryClickEvent(p.view, InventoryType.SlotType.CONTAINER,
						slot(t[2], p.view.countSlots()), ClickType.LEFT, InventoryAction.PICKUP_ALL)));
				default -> throw new IllegalArgumentException("unknown action");
			}
		} catch (RuntimeException e) {
			out.accept("error: " + line.trim() + " (" + e + ")");
		}
		return true;
	}

	private void dispatch(CommandSender sender, String command) {
		if (!commands.dispatch(sender, command.substring(1))) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}
	}

	private static int slot(String text, int size) {
		int slot = Integer.parseInt(text);
		if (slot < 0 || slot >= size) {
			throw new IllegalArgumentException("no slot " + slot);
		}
		return slot;
	}

	private <E extends Event & Cancellable> E fire(E event) {
		plugins.callEvent(event);
		return event;
	}

	private void report(String what, Cancellable event) {
		out.accept(what + (event.isCancelled() ? " cancelled" : " lands"));
	}

	private Object say(String who, Object[] messages) {
		for (Object message : messages[0] instanceof String[] lines ? lines : messages) {
			out.accept("[" + who + "] " + ChatColor.stripColor((String) message));
		}
		return null;
	}

	private static String label(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		return ChatColor.stripColor(meta == null || meta.getDisplayName() == null ? item.getType().name() : meta.getDisplayName());
	}

	/** A player: name, op flag, Bukkit's PermissibleBase, game mode, flight, place and inventories. */
	private final class Person implements Answer<Object> {
		final String name;
		final Player player;
		final Box inventory;
		final InventoryView own;
		final PermissibleBase perms;
		boolean op;
		boolean flying;
		GameMode mode = GameMode.SURVIVAL;
		int x;
		int z;
		InventoryView view;

		Person(String name) {
			this.name = name;
			player = fake(Player.class, this);
			inventory = new Box(PlayerInventory.class, InventoryType.PLAYER, 36, "container.inventory", this);
			view = own = view(new Box(Inventory.class, InventoryType.CRAFTING, 5, "container.crafting", null).inventory);
			perms = new PermissibleBase(player);
		}

		void show(String text) {
			out.accept("[" + name + "] " + text);
		}

		InventoryView view(Inventory top) {
			return new InventoryView() {
				public Inventory getTopInventory() {
					return top;
				}

				public Inventory getBottomInventory() {
					return inventory.inventory;
				}

				public HumanEntity getPlayer() {
					return player;
				}

				public InventoryType getType() {
					return top.getType();
				}
			};
		}

		@Override
		public Object answer(InvocationOnMock i) throws Throwable {
			Method m = i.getMethod();
			Object[] a = i.getArguments();
			if (m.getDeclaringClass() == Permissible.class) {
				try {
					return m.invoke(perms, a);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			return switch (m.getName()) {
				case "getName", "getDisplayName" -> name;
				case "isOp" -> op;
				case "setOp" -> {
					op = (boolean) a[0];
					perms.recalculatePermissions();
					yield null;
				}
				case "sendMessage" -> say(name, a);
				case "getType" -> EntityType.PLAYER;
				case "getServer" -> server;
				case "getGameMode" -> mode;
				// Sets the mode without firing PlayerGameModeChangeEvent, unlike CraftBukkit.
				case "setGameMode" -> {
					mode = (GameMode) a[0];
					yield null;
				}
				case "isFlying" -> flying;
				case "setFlying" -> {
					if (flying != (boolean) a[0]) {
						show("flying " + a[0]);
					}
					flying = (boolean) a[0];
					yield null;
				}
				case "getWorld" -> world;
				// The height is always 64 and yaw and pitch are zero, unlike a real player's
				// position.
				case "getLocation" -> new Location(world, x, 64, z);
				case "getInventory" -> inventory.inventory;
				case "getOpenInventory" -> view;
				// Neither opening here nor closing below fires InventoryOpenEvent or
				// InventoryCloseEvent, unlike CraftBukkit.
				case "openInventory" -> {
					view = view((Inventory) a[0]);
					StringJoiner slots = new StringJoiner(", ");
					ItemStack[] items = view.getTopInventory().getContents();
					for (int s = 0; s < items.length; s++) {
						if (items[s] != null && items[s].getType() != Material.AIR) {
							slots.add(s + "=" + label(items[s]));
						}
					}
					show("opens \"" + ChatColor.stripColor(view.getTopInventory().getTitle()).trim() + "\": " + slots);
					yield view;
				}
				case "closeInventory" -> {
					if (view != own) {
						show("closes the inventory");
					}
					view = own;
					yield null;
				}
				case "playNote" -> {
					show("hears " + a[1] + " " + ((Note) a[2]).getTone());
					yield null;
				}
				default -> RETURNS_DEFAULTS.answer(i);
			};
		}
	}

	/** An inventory: title, size and slots; a player's also has a held hotbar slot. */
	private static final class Box implements Answer<Object> {
		final Inventory inventory;
		final InventoryType type;
		final ItemStack[] items;
		final String title;
		final Person owner;
		int held;

		Box(Class<? extends Inventory> kind, InventoryType type, int size, String title, Person owner) {
			this.type = type;
			this.items = new ItemStack[size];
			this.title = title;
			this.owner = owner;
			inventory = fake(kind, this);
		}

		@Override
		public Object answer(InvocationOnMock i) throws Throwable {
			Object[] a = i.getArguments();
			return switch (i.getMethod().getName()) {
				case "getSize" -> items.length;
				case "getName", "getTitle" -> title;
				case "getType" -> type;
				case "getItem" -> items[(int) a[0]];
				case "setItem" -> {
					items[(int) a[0]] = (ItemStack) a[1];
					yield null;
				}
				case "getContents" -> items.clone();
				case "getItemInHand" -> items[held];
				// Only empty slots are filled, one per item given, whole and unsplit; unlike
				// Bukkit, nothing is first added onto a matching stack.
				case "addItem" -> {
					HashMap<Integer, ItemStack> left = new HashMap<>();
					for (int n = 0; n < a.length; n++) {
						int free = Arrays.asList(items).indexOf(null);
						if (free < 0) {
							left.put(n, (ItemStack) a[n]);
							continue;
						}
						items[free] = ((ItemStack) a[n]).clone();
						owner.show("receives " + items[free].getType() + ":" + items[free].getDurability() + " \"" + label(items[free]) + "\"");
					}
					yield left;
				}
				default -> RETURNS_DEFAULTS.answer(i);
			};
		}
	}

	/** Item meta: display name, lore and enchantments, copied by clone(). */
	private static final class Meta implements Answer<Object> {
		final ItemMeta meta = fake(ItemMeta.class, this);
		String name;
		List<String> lore;
		final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

		@Override
		public Object answer(InvocationOnMock i) throws Throwable {
			Object[] a = i.getArguments();
			return switch (i.getMethod().getName()) {
				case "getDisplayName" -> name;
				case "setDisplayName" -> {
					name = (String) a[0];
					yield null;
				}
				case "setLore" -> {
					lore = new ArrayList<>(i.<List<String>>getArgument(0));
					yield null;
				}
				case "addEnchant" -> !Integer.valueOf((int) a[1]).equals(enchants.put((Enchantment) a[0], (int) a[1]));
				case "clone" -> {
					Meta copy = new Meta();
					copy.name = name;
					copy.lore = lore;
					copy.enchants.putAll(enchants);
					yield copy.meta;
				}
				// hasDisplayName, getLore, hasEnchant and getEnchants are not served, so they give
				// false or an empty list or map whatever was set, unlike Bukkit's item meta.
				default -> RETURNS_DEFAULTS.answer(i);
			};
		}
	}
}
