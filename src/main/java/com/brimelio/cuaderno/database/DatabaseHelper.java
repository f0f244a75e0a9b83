/*
 * Creates, migrates and empties the app's SQLite schema through ORMLite, and hands out one cached
 * DAO per entity. onCreate builds a table for each class in entityClasses and seeds ColorAlumno
 * from defaultColors. onUpgrade runs cumulative steps keyed on oldVersion, so an old database
 * passes through every later step in order up to schema version 11. The upgrade steps call the
 * same lazy DAO getters the rest of the app uses. close() clears the cached DAO fields it lists,
 * so a getter called after closing fetches its DAO again.
 */
package com.brimelio.cuaderno.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.modelo.ColorAlumno;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.alumnos.Informacion;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onCreate creates the tables in this order and clearAllTables empties them in the same order.
     * Adding an entity here creates its table only on a fresh install; an existing database gets
     * it only through an onUpgrade step, which runs only when the version passed to the
     * constructor is raised.
     */
    public static final Class[] entityClasses = {
            Alumno.class,
            Contacto.class,
            Informacion.class,
            Asignatura.class,
            AlumnoAsignatura.class,
            Criterio.class,
            Evaluacion.class,
            Horario.class,
            DiarioClase.class,
            AnotacionAlumno.class,
            Asistencia.class,
            EstadoAlumno.class,
            Nota.class,
            Aviso.class,
            TablaEquivalencia.class,
            Equivalencia.class,
            ColorAlumno.class,
            Tarea.class,
            ColorTarea.class,
            NotaTarea.class,
            ColumnaTarea.class,
            CeldaTarea.class,
    };

    public DatabaseHelper(Context context){
        // The stored schema version is compared with 11 here. A database saved at a lower number
        // makes onUpgrade run with that number as oldVersion.
        super(context, "cuaderno.db", null, 11, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
        LogUtil.debug("DBHelper", "onCreate", null);
        try{
            // TableUtils.createTable is called per class, so the first SQLException stops the loop
            // and skips the colour seeding below.
            for (Class clazz : entityClasses) {
                TableUtils.createTable(connectionSource, clazz);
            }

            // Seeds one ColorAlumno per defaultColors entry, numbered from 1: i = 0 gives
            // ColorAlumno(1, defaultColors[0]), and the last gives 12. The version-8 upgrade seeds
            // the same rows and sets color_1_id = 1 and color_2_id = 2, which depend on this
            // numbering.
            Dao dao = getColorAlumnoDao();
            for (int i = 0; i < defaultColors.length; i++) {
                dao.create(new ColorAlumno(i + 1, defaultColors[i]));
            }

        }catch (SQLException e){
            // Here the error is only logged and nothing is rethrown, unlike onUpgrade, so the open
            // continues with whatever tables were created before the failure.
            LogUtil.error("DBHelper", "Error creando base de datos", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion){
        LogUtil.debug("DBHelper", "onUpgrade", null);
        try{
            // An empty argument array passed to the executeRaw calls that take bound arguments;
            // none of these statements has placeholders.
            String[] noArgs = new String[0];
            int i;

            // The table is rebuilt from the current Asistencia mapping, and only five columns are
            // copied across. A version-1 database therefore already has every column added later,
            // such as anotacion and horas. That is why the later ALTER statements for those
            // columns are skipped when oldVersion == 1; adding a column that already exists raises
            // an SQLException.
            if (oldVersion == 1){// Recrear la tabla asistencia conservando solo las filas con asistencia = 0
                Dao<Asistencia, Integer> dao = getAsistenciaDao();
                dao.executeRaw("CREATE TABLE temp_asistencia AS SELECT * FROM asistencia", noArgs);
                TableUtils.dropTable(connectionSource, Asistencia.class, true);
                TableUtils.createTable(connectionSource, Asistencia.class);
                dao.executeRaw("INSERT INTO asistencia (_id, alumno_id, asignatura_id, evaluacion_id, fecha) SELECT  _id, alumno_id, asignatura_id, evaluacion_id, fecha FROM temp_asistencia WHERE asistencia = 0", noArgs);
                // After the copy, every surviving row gets the same asistencia value instead of
                // the new table's default.
                dao.executeRaw("UPDATE asistencia SET asistencia = 0", noArgs);
                dao.executeRaw("DROP TABLE temp_asistencia", noArgs);
            }

            if (oldVersion < 3){// Añadir el campo anotación en asistencia
                TableUtils.createTableIfNotExists(connectionSource, Aviso.class);
                // Skipped for version 1 because the table rebuilt above already has anotacion.
                if (oldVersion != 1) {
                    getAsistenciaDao().executeRaw("ALTER TABLE `asistencia` ADD COLUMN anotacion TEXT;");
                }
            }

            if (oldVersion < 4) {
                Dao<Asignatura, Integer> asignaturaDao = getAsignaturaDao();
                // The ALTER adds orden as NULL on existing rows, so the next statement sets every
                // subject to 0.
                asignaturaDao.executeRaw("ALTER TABLE `asignaturas` ADD COLUMN orden INTEGER;");
                asignaturaDao.executeRaw("UPDATE asignaturas SET orden = 0", noArgs);
                Dao<Alumno, Integer> alumnoDao = getAlumnoDao();
                Dao<Contacto, Integer> contactoDao = getContactoDao();
                // Fills a missing alumno_id on each contacto with the _id of the student whose
                // contacto_id points at that contacto. If no student points at it, the subquery
                // yields NULL.
                contactoDao.executeRaw("UPDATE contacto SET alumno_id = " +
                	"(select alumnos._id from alumnos where alumnos.contacto_id = contacto._id) " +
                	"WHERE alumno_id IS NULL OR alumno_id = 0", noArgs);
                // The WHERE matches only NULL or 0, so this mainly turns a 0 into NULL, unless a
                // contacto row has _id 0. The isNull query below then finds both kinds of student
                // without a contacto.
                alumnoDao.executeRaw("UPDATE alumnos SET contacto_id = " +
                	"(select contacto._id from contacto where alumnos.contacto_id = contacto._id) " +
                	"WHERE contacto_id IS NULL OR contacto_id = 0", noArgs);
                // Each student still without a contacto gets a new, empty Contacto linked in both
                // directions. The contacto is stored first so that the foreign key written by the
                // alumno update refers to an existing row.
                QueryBuilder<Alumno, Integer> queryBuilder = alumnoDao.queryBuilder();
                queryBuilder.setWhere(queryBuilder.where().isNull("contacto_id"));
                List<Alumno> alumnos = alumnoDao.query(queryBuilder.prepare());
                if (alumnos != null) {
                	for (Alumno alumno : alumnos) {
	                	Contacto contacto = new Contacto();
	                	contacto.setAlumno(alumno);
	                	contactoDao.create(contacto);
	                	alumno.setContacto(contacto);
	                	alumnoDao.update(alumno);
                	}
                }
            }
            
            if (oldVersion < 6) {
            	// Existing rows get no value for the new descripcion column. sesiones, base and
            	// tipo get explicit starting values: 0, 10 and 0.
            	getAsignaturaDao().executeRaw("ALTER TABLE `asignaturas` ADD COLUMN descripcion TEXT;");
            	Dao<Evaluacion, Integer> evaluacionDao = getEvaluacionDao();
            	evaluacionDao.executeRaw("ALTER TABLE `evaluacion` ADD COLUMN sesiones INTEGER;");
            	evaluacionDao.executeRaw("UPDATE evaluacion SET sesiones = 0", noArgs);
            	
            	Dao<Criterio, Integer> criterioDao = getCriterioDao();
            	criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN base INTEGER;");
            	criterioDao.executeRaw("UPDATE criterio SET base = 10", noArgs);
            	criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN tipo INTEGER;");
            	criterioDao.executeRaw("UPDATE criterio SET tipo = 0", noArgs);
            	
            	Dao<Asistencia, Integer> asistenciaDao = getAsistenciaDao();
                // Same version-1 exception as above. The UPDATE below still runs for every
                // version, so all existing attendance rows count as 1 hour.
                if (oldVersion != 1) {
                    asistenciaDao.executeRaw("ALTER TABLE `asistencia` ADD COLUMN horas INTEGER;");
                }
                asistenciaDao.executeRaw("UPDATE asistencia SET horas = 1", noArgs);
            }
            
            if (oldVersion < 7) {
            	// createTable is used rather than createTableIfNotExists because these tables do
            	// not exist before version 7. If they already existed, the call would fail and
            	// abort the upgrade.
            	TableUtils.createTable(connectionSource, TablaEquivalencia.class);
            	TableUtils.createTable(connectionSource, Equivalencia.class);
            	Dao<Asignatura, Integer> asignaturaDao = getAsignaturaDao();
                // tabla_equivalencia_id stays NULL, so existing subjects start with no equivalence
                // table. base gets the same 10 as the criterio column above.
                asignaturaDao.executeRaw("ALTER TABLE `asignaturas` ADD COLUMN tabla_equivalencia_id INTEGER;");
                asignaturaDao.executeRaw("ALTER TABLE `asignaturas` ADD COLUMN base INTEGER;");
                asignaturaDao.executeRaw("UPDATE asignaturas SET base = 10", noArgs);
            }

            if (oldVersion < 8) {
                // None of these five tables exists before version 8. Tarea is created here from
                // its current mapping, which the < 9 and < 11 blocks rely on when they skip their
                // ALTER statements.
                TableUtils.createTable(connectionSource, Informacion.class);

                TableUtils.createTable(connectionSource, ColorAlumno.class);

                TableUtils.createTable(connectionSource, ColorTarea.class);
                TableUtils.createTable(connectionSource, Tarea.class);
                TableUtils.createTable(connectionSource, NotaTarea.class);

                Dao<Asignatura, Integer> asignaturaDao = getAsignaturaDao();
                asignaturaDao.executeRaw("ALTER TABLE `asignaturas` ADD COLUMN color INTEGER;");

                Dao<Evaluacion, Integer> evaluacionDao = getEvaluacionDao();
                evaluacionDao.executeRaw("ALTER TABLE `evaluacion` ADD COLUMN recuperar_todo INTEGER;");
                evaluacionDao.executeRaw("UPDATE evaluacion SET recuperar_todo = 0", noArgs);

                Dao<Criterio, Integer> criterioDao = getCriterioDao();
                criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN recuperacion_id INTEGER;");
                criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN grupo INTEGER;");
                criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN tarea_id INTEGER;");
                // SQLite divides integer by integer with integer division. base 10 gives aprobado
                // 5, and base 7 gives 3, not 3.5.
                criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN aprobado NUMBER;");
                criterioDao.executeRaw("UPDATE criterio SET aprobado = base/2;");

                Dao<AlumnoAsignatura, Integer> alumnoAsignaturaDao = getAlumnoAsignaturaDao();
                alumnoAsignaturaDao.executeRaw("ALTER TABLE `alumnos_asignaturas` ADD COLUMN numero INTEGER;");

                Dao<Alumno, Integer> alumnoDao = getAlumnoDao();
                alumnoDao.executeRaw("ALTER TABLE `alumnos` ADD COLUMN foto TEXT;");
                alumnoDao.executeRaw("ALTER TABLE `alumnos` ADD COLUMN color_1_id INTEGER;");
                alumnoDao.executeRaw("ALTER TABLE `alumnos` ADD COLUMN color_2_id INTEGER;");
                alumnoDao.executeRaw("ALTER TABLE `alumnos` ADD COLUMN iconos TEXT;");
                // These ids refer to ColorAlumno rows that do not exist until the loop just below
                // runs. Both steps happen inside the same upgrade.
                alumnoDao.executeRaw("UPDATE `alumnos` SET color_1_id = 1, color_2_id = 2", noArgs);

                Dao<ColorAlumno, Integer> colorAlumnoDao = getColorAlumnoDao();
                for (i = 0; i < defaultColors.length; i++) {
                    colorAlumnoDao.create(new ColorAlumno(i + 1, defaultColors[i]));
                }

                // Every existing subject gets the same colour, defaultColors[2].
                List<Asignatura> asignaturas = asignaturaDao.queryForAll();
                for (Asignatura a: asignaturas) {
                    a.setColor(defaultColors[2]);
                    asignaturaDao.update(a);
                }

                Dao<Horario, Integer> horarioDao = getHorarioDao();
                // The old columns are read as raw values because the current Horario mapping no
                // longer has them. dia and ordenHora are read as INTEGER and the rest as STRING.
                // getResults loads every row before the cursor is closed, so the table can then be
                // dropped and rebuilt with the current mapping.
                GenericRawResults<Object[]> rawResults = horarioDao.queryRaw(
                        "SELECT dia, ordenHora, horaInicio, horaFin, asignatura, aula FROM horario",
                        new DataType[]{DataType.INTEGER, DataType.INTEGER, DataType.STRING, DataType.STRING,
                                DataType.STRING, DataType.STRING});
                List<Object[]> oldHorario = rawResults.getResults();
                rawResults.close();
                TableUtils.dropTable(connectionSource, Horario.class, true);
                TableUtils.createTable(connectionSource, Horario.class);
                if (oldHorario != null) {
                    for (Object[] o : oldHorario) {
                        Horario horario = new Horario();
                        // The casts and intValue() calls require dia and ordenHora to be non-null
                        // in every old row.
                        horario.setDia(((Integer)o[0]).intValue());
                        horario.setOrdenHora(((Integer)o[1]).intValue());
                        horario.setHoraInicio((String)o[2]);
                        horario.setHoraFin((String)o[3]);
                        // Builds the new texto from asignatura and aula. "Math" and "B2" give
                        // "Math B2", "Math" alone gives "Math", "B2" alone gives " B2" with a
                        // leading space, and two nulls give "".
                        String value = "";
                        if (o[4] != null) {
                            value = value + o[4];
                        }
                        value = o[5] != null ? value + " " + o[5] : value;
                        horario.setTexto(value);
                        horarioDao.create(horario);
                    }
                }
            }

            if (oldVersion < 9) {
                Dao<Tarea, Integer> tareaDao = getTareaDao();
                // Below version 8 the tarea table was just created from the current mapping and
                // already has tipo. Only databases at version 8 need the ALTER. The UPDATE then
                // gives every task tipo 0.
                if (oldVersion >= 8) {
                    tareaDao.executeRaw("ALTER TABLE tarea ADD COLUMN tipo INTEGER;");
                }
                tareaDao.executeRaw("UPDATE tarea SET tipo = 0");
            }

            if (oldVersion < 11) {
                // Both tables are new at version 11. No step tests for version 10, so a version-10
                // database runs only this block.
                TableUtils.createTable(connectionSource, ColumnaTarea.class);
                TableUtils.createTable(connectionSource, CeldaTarea.class);

                Dao<Tarea, Integer> tareaDao = getTareaDao();
                // Same rule as the tipo column: the ALTER is needed only when the tarea table
                // predates this upgrade.
                if (oldVersion >= 8) {
                    tareaDao.executeRaw("ALTER TABLE tarea ADD COLUMN evaluacion_id INTEGER;");
                    tareaDao.executeRaw("ALTER TABLE tarea ADD COLUMN mostrar_valor SMALLINT;");
                }
                // A task gets an evaluacion_id only when all of its criteria share exactly one
                // distinct, non-null evaluacion_id. Criteria in evaluations 3 and 3 give 3.
                // Criteria in 3 and 4 give a count of 2, and a task with no criteria gives 0; both
                // leave the row unchanged.
                tareaDao.executeRaw("UPDATE tarea SET evaluacion_id = " +
                    "(select criterio.evaluacion_id from criterio where criterio.tarea_id = tarea._id) " +
                    "WHERE (select count(distinct(criterio.evaluacion_id)) from criterio where criterio.tarea_id = tarea._id) = 1");
                tareaDao.executeRaw("UPDATE tarea SET mostrar_valor = 1");


                Dao<Criterio, Integer> criterioDao = getCriterioDao();
                criterioDao.executeRaw("ALTER TABLE criterio ADD COLUMN mayor_recuperacion SMALLINT;");
                criterioDao.executeRaw("UPDATE criterio SET mayor_recuperacion = 0");
                // nota_corte is left NULL for every existing criterion, unlike the neighbouring
                // columns, which get explicit defaults.
                criterioDao.executeRaw("ALTER TABLE `criterio` ADD COLUMN nota_corte NUMBER;");

                Dao<Evaluacion, Integer> evaluacionDao = getEvaluacionDao();
                evaluacionDao.executeRaw("ALTER TABLE evaluacion ADD COLUMN mayor_recuperacion SMALLINT;");
                evaluacionDao.executeRaw("UPDATE evaluacion SET mayor_recuperacion = 0");

                Dao<AnotacionAlumno, Integer> anotacionAlumnoDao = getAnotacionAlumnoDao();
                anotacionAlumnoDao.executeRaw("ALTER TABLE anotacionalumno ADD COLUMN vista SMALLINT;");
                // Existing notes are marked with vista = 1, unlike rows inserted later, which take
                // whatever value the mapping supplies.
                anotacionAlumnoDao.executeRaw("UPDATE anotacionalumno SET vista = 1");

                Dao<ColorTarea, Integer> colorTareaDao = getColorTareaDao();
                // The color_tarea table dates from version 8, so the same version check as for
                // tarea decides whether the column must be added.
                if (oldVersion >= 8) {
                    colorTareaDao.executeRaw("ALTER TABLE color_tarea ADD COLUMN activa SMALLINT;");
                }
                colorTareaDao.executeRaw("UPDATE color_tarea SET activa = 1");

                Dao<ColumnaTarea, Integer> columnaTareaDao = getColumnaTareaDao();
                Dao<NotaTarea, Integer> notaTareaDao = getNotaTareaDao();
                Dao<CeldaTarea, Integer> celdaTareaDao = getCeldaTareaDao();

                // Holds the ids of the current task's new columns, in orden order, so a colour's
                // position in a NotaTarea list maps to a column id.
                List<Integer> columnas = new ArrayList<>();

                // Convertir los colores de cada NotaTarea en columnas y celdas
                for (Tarea tarea : tareaDao) {
                    columnas.clear();
                    // Creates getNumero() columns with orden 0 to n-1. A task with numero 0 gets
                    // no columns, so none of its NotaTarea colours become cells.
                    for (int col=0; col<tarea.getNumero(); col++) {
                        ColumnaTarea nueva = new ColumnaTarea();
                        nueva.setOrden(col);
                        nueva.setTarea(tarea);
                        columnaTareaDao.create(nueva);
                        // Reads the id straight after create, so the id must already be filled on
                        // the object by the time create returns.
                        columnas.add(nueva.getId());
                    }
                    List<NotaTarea> notas = notaTareaDao.queryForEq("tarea_id", tarea.getId());
                    if (notas != null && !notas.isEmpty()) {
                        for (NotaTarea nota : notas) {
                            List<Integer> colores = nota.getColores();
                            if (colores != null) {
                                // col advances for every entry, including skipped ones, so
                                // positions stay aligned with columns. With 3 columns and colores
                                // [2, 0, 5, 7], cells are made in column 0 with 2 and in column 2
                                // with 5. The 0 is skipped, and the 7 is dropped because there is
                                // no fourth column.
                                int col = 0;
                                for (Integer color : colores) {
                                    if (color > 0 && col<columnas.size()) {
                                        CeldaTarea celda = new CeldaTarea();
                                        celda.setAlumno(nota.getAlumno());
                                        celda.setAsignatura(nota.getAsignatura());
                                        celda.setTarea(nota.getTarea());
                                        // ColorTarea is built straight from the stored value and
                                        // ColumnaTarea from the saved column id, without loading
                                        // either row.
                                        celda.setColorTarea(new ColorTarea(color));
                                        celda.setColumnaTarea(new ColumnaTarea(columnas.get(col)));
                                        celdaTareaDao.create(celda);
                                    }
                                    col++;
                                }
                            }
                        }
                    }
                }
            }

            // Runs only for oldVersion 8 or 9, the versions whose color_tarea rows were written
            // before this reassignment existed. It gives each task's colours defaultColors in
            // ascending color_curso order.
            if (oldVersion > 7 && oldVersion <10) {
                Dao<ColorTarea, Integer> dao = getColorTareaDao();
                QueryBuilder<ColorTarea, Integer> query = dao.queryBuilder();
                query.orderBy("tarea_id", true);
                query.orderBy("color_curso", true);
                CloseableIterator<ColorTarea> iterator = query.iterator();
                int colorIndex = 0;
                int tarea = 0;
                while (iterator.hasNext()) {
                    ColorTarea item = iterator.next();
                    // Rows arrive sorted by tarea_id, so a change of task restarts the index. A
                    // task with 3 colours gets defaultColors[0] to [2], and the next task starts
                    // again at [0].
                    if (item.getTarea().getId() != tarea) {
                        tarea = item.getTarea().getId();
                        colorIndex = 0;
                    }
                    // A task with more than 12 colours gets the last entry for the 13th colour and
                    // every one after it.
                    if (colorIndex >= defaultColors.length) colorIndex = defaultColors.length -1;
                    item.setColorCurso(defaultColors[colorIndex]);
                    dao.update(item);
                    colorIndex++;
                }
                // Closes the cursor opened by query.iterator(), which the while loop does not
                // close by itself.
                iterator.close();
            }

        }catch (SQLException e) {
            // Any SQL failure stops the remaining steps and is rethrown, so the upgrade is rolled
            // back and the database keeps its old version until the next open.
            LogUtil.error("DBHelper", "Error actualizando base de datos", e);
            // onUpgrade cannot throw the checked SQLException, so it is wrapped in an unchecked
            // one.
            throw new RuntimeException(e);
        }

    }

    /**
     * The order and count of these entries matter. The first argument of each seeded ColorAlumno
     * is its index + 1, index 2 is the colour given to every subject at version 8, and the
     * ColorTarea reassignment hands them out in this order.
     */
    public static final int[] defaultColors = {
            0xff33b5e5, 0xff0099cc, 0xffaa66cc, 0xff9933cc,
            0xff99cc00, 0xff669900, 0xffffbb33, 0xffff8800,
            0xffff4444, 0xffcc0000, 0xff000000, 0xffffffff
    };

    /**
     * Deletes every row but keeps the tables, including the seeded ColorAlumno rows, which are not
     * re-seeded here. An error is only logged; it stops the loop, and tables earlier in
     * entityClasses are already empty.
     */
    public final void clearAllTables() {
        try {
            for (Class clazz : entityClasses) {
                TableUtils.clearTable(connectionSource, clazz);
            }

        }catch (SQLException e) {
            LogUtil.error("DBHelper", "Error borrando base de datos", e);
        }
    }
    
    /**
     * Each getter builds its DAO on the first call and keeps it in its field. If getDao throws,
     * the error is logged, the field stays null and null is returned, so callers must handle null
     * and the next call tries again.
     */
    private Dao alumnoDao;
    public final Dao getAlumnoDao() {
    	if(alumnoDao == null){
    		try{
    			alumnoDao = getDao(Alumno.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return alumnoDao;
    }

    private Dao contactoDao;
    public final Dao getContactoDao() {
    	if(contactoDao == null){
    		try{
    			contactoDao = getDao(Contacto.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return contactoDao;
    }

    private Dao informacionDao;
    public final Dao getInformacionDao() {
        if (informacionDao == null) {
            try{
                informacionDao = getDao(Informacion.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return informacionDao;
    }
    
    private Dao asignaturaDao;
    /**
     * Declared with Asignatura generics, so queryForAll and update in the upgrade return and take
     * Asignatura without casts. The field itself is still the raw type.
     */
    public final Dao<Asignatura, Integer> getAsignaturaDao() {
    	if(asignaturaDao == null){
    		try{
    			asignaturaDao = getDao(Asignatura.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return asignaturaDao;
    }
    
    private Dao alumnoAsignaturaDao;
    public final Dao getAlumnoAsignaturaDao() {
    	if(alumnoAsignaturaDao == null){
    		try{
    			alumnoAsignaturaDao = getDao(AlumnoAsignatura.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return alumnoAsignaturaDao;
    }
    
    private Dao evaluacionDao;
    public final Dao<Evaluacion, Integer> getEvaluacionDao() {
    	if(evaluacionDao == null){
    		try{
    			evaluacionDao = getDao(Evaluacion.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return evaluacionDao;
    }
    
    private Dao asistenciaDao;
    /**
     * Raw return type. The upgrade assigns it to Dao<Asistencia, Integer> through an unchecked
     * conversion.
     */
    public final Dao getAsistenciaDao() {
    	if(asistenciaDao == null){
    		try{
    			asistenciaDao = getDao(Asistencia.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return asistenciaDao;
    }
    
    private Dao anotacionAlumnoDao;
    public final Dao getAnotacionAlumnoDao() {
    	if(anotacionAlumnoDao == null){
    		try{
    			anotacionAlumnoDao = getDao(AnotacionAlumno.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return anotacionAlumnoDao;
    }
    
    private Dao estadoAlumnoDao;
    public final Dao getEstadoAlumnoDao() {
    	if(estadoAlumnoDao == null){
    		try{
    			estadoAlumnoDao = getDao(EstadoAlumno.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return estadoAlumnoDao;
    }
    
    private Dao criterioDao;
    public final Dao<Criterio, Integer> getCriterioDao() {
    	if(criterioDao == null){
    		try{
    			criterioDao = getDao(Criterio.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return criterioDao;
    }
    
    private Dao notaDao;
    public final Dao<Nota, Integer> getNotaDao() {
    	if(notaDao == null){
    		try{
    			notaDao = getDao(Nota.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return notaDao;
    }
    
    private Dao diarioClaseDao;
    public final Dao getDiarioClaseDao() {
    	if(diarioClaseDao == null){
    		try{
    			diarioClaseDao = getDao(DiarioClase.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return diarioClaseDao;
    }
    
    private Dao horarioDao;
    public final Dao getHorarioDao() {
    	if(horarioDao == null){
    		try{
    			horarioDao = getDao(Horario.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return horarioDao;
    }
    
    private Dao avisoDao;
    public final Dao<Aviso, Integer> getAvisoDao() {
    	if(avisoDao == null){
    		try{
    			avisoDao = getDao(Aviso.class);
    		}catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
    	}
    	return avisoDao;
    }
    
    private Dao tablaEquivalenciaDao;
    public final Dao getTablaEquivalenciaDao() {
    	if(tablaEquivalenciaDao == null){
    		try{
    			tablaEquivalenciaDao = getDao(TablaEquivalencia.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return tablaEquivalenciaDao;
    }
    
    private Dao equivalenciaDao;
    public final Dao getEquivalenciaDao() {
    	if(equivalenciaDao == null){
    		try{
    			equivalenciaDao = getDao(Equivalencia.class);
    		}catch (SQLException e) {
	            LogUtil.error("DBHelper", e);
	        }
    	}
    	return equivalenciaDao;
    }

    private Dao colorAlumnoDao;
    public final Dao getColorAlumnoDao() {
        if(colorAlumnoDao == null){
            try{
                colorAlumnoDao = getDao(ColorAlumno.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return colorAlumnoDao;
    }

    private Dao tareaDao;
    /**
     * Raw return type. onUpgrade assigns it to Dao<Tarea, Integer> so the for-each loop can read
     * Tarea objects.
     */
    public final Dao getTareaDao() {
        if(tareaDao == null){
            try{
                tareaDao = getDao(Tarea.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return tareaDao;
    }

    private Dao colorTareaDao;
    public final Dao getColorTareaDao() {
        if(colorTareaDao == null){
            try{
                colorTareaDao = getDao(ColorTarea.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return colorTareaDao;
    }

    private Dao notaTareaDao;
    /**
     * Typed return, used by the version-11 step's queryForEq on tarea_id.
     */
    public final Dao<NotaTarea, Integer> getNotaTareaDao() {
        if(notaTareaDao == null){
            try{
                notaTareaDao = getDao(NotaTarea.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return notaTareaDao;
    }

    private Dao columnaTareaDao;
    public final Dao getColumnaTareaDao() {
        if(columnaTareaDao == null){
            try{
                columnaTareaDao = getDao(ColumnaTarea.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return columnaTareaDao;
    }

    private Dao celdaTareaDao;
    public final Dao getCeldaTareaDao() {
        if(celdaTareaDao == null){
            try{
                celdaTareaDao = getDao(CeldaTarea.class);
            }catch (SQLException e) {
                LogUtil.error("DBHelper", e);
            }
        }
        return celdaTareaDao;
    }

    @Override
    public void close() {
        // The parent is closed first. The cleared fields then make the next getter call after
        // closing request a DAO from getDao again.
        super.close();
        alumnoDao = null;
        contactoDao = null;
        asignaturaDao = null;
        alumnoAsignaturaDao = null;
        evaluacionDao = null;
        asistenciaDao = null;
        anotacionAlumnoDao = null;
        estadoAlumnoDao = null;
        criterioDao = null;
        notaDao = null;
        diarioClaseDao = null;
        horarioDao = null;
        avisoDao = null;
        tablaEquivalenciaDao = null;
        equivalenciaDao = null;
        colorAlumnoDao = null;
        tareaDao = null;
        colorTareaDao = null;
        notaTareaDao = null;
        columnaTareaDao = null;
        celdaTareaDao = null;
    }
    
}
